/*
 * Supplies fixed build metadata to the Tracer library through its TracerManifest interface, and
 * every method returns a constant, so changing any value means editing and rebuilding this class.
 */
package com.norrenex.starfieldtvlivewallpaper;

import ru.ok.tracer.manifest.TracerManifest;

public final class TracerApplicationManifest implements TracerManifest {

    @Override
    public String applicationId() {
        return "com.norrenex.starfieldtvlivewallpaper";
    }

    @Override
    public String namespace() {
        return "com.norrenex.starfieldtvlivewallpaper";
    }

    @Override
    public String versionName() {
        return "1.1.4";
    }

    @Override
    public long longVersionCode() {
        return 24L;
    }

    @Override
    public String appToken() {
        return "YOUR_TRACER_APP_TOKEN";
    }

    @Override
    public String environment() {
        return "release";
    }

    @Override
    public String buildUuid() {
        // Returns null instead of a build identifier, so any caller of buildUuid must cope with a
        // missing value.
        return null;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }
}
