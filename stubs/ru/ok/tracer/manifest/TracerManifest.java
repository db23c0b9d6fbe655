// Stand-in for the Tracer crash-reporting SDK's TracerManifest interface (ru.ok.tracer), which no
// registry here serves: only the members that TracerApplicationManifest overrides.
package ru.ok.tracer.manifest;

public interface TracerManifest
{
    String applicationId();

    String namespace();

    String versionName();

    long longVersionCode();

    String appToken();

    String environment();

    String buildUuid();

    boolean isDisabled();
}
