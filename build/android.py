#!/usr/bin/env python3
"""Run by Maven in generate-sources, after the AARs are copied to target/aars/{compile,test}.

Unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (compile scope) or
target/test-classes (test-only AARs), copies each library's res/ under target/aar-res (aapt v1
rejects the short <id name="x"/> form, so it is rewritten), then runs aapt to make R for the app
and every library, and target/resources.ap_ for Robolectric.
"""
import glob, os, re, shutil, subprocess, zipfile, io

TARGET = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if not name.endswith("/") and not name.startswith("META-INF/"):
                jar.extract(name, dest)


def main():
    compile_aars = sorted(glob.glob(os.path.join(TARGET, "aars/compile/*.aar")))
    known = set(os.path.basename(p) for p in compile_aars)
    test_aars = [p for p in sorted(glob.glob(os.path.join(TARGET, "aars/test/*.aar")))
                 if os.path.basename(p) not in known]
    res_root = os.path.join(TARGET, "aar-res")
    shutil.rmtree(res_root, ignore_errors=True)
    res_dirs, packages = [], []

    for aar, dest in [(p, os.path.join(TARGET, "classes")) for p in compile_aars] + \
                     [(p, os.path.join(TARGET, "test-classes")) for p in test_aars]:
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            for entry in names:
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    unpack_jar(z.read(entry), dest)
            if dest.endswith("test-classes"):
                continue
            res = [e for e in names if e.startswith("res/") and not e.endswith("/")]
            if res:
                out = os.path.join(res_root, name)
                for entry in res:
                    path = os.path.join(out, entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    data = z.read(entry)
                    if entry.startswith("res/values") and entry.endswith(".xml"):
                        data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', data)
                    with open(path, "wb") as f:
                        f.write(data)
                res_dirs.append(os.path.join(out, "res"))
            if "R.txt" in names and z.read("R.txt").strip():
                manifest = z.read("AndroidManifest.xml").decode("utf-8")
                packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

    gen = os.path.join(TARGET, "generated-sources", "aapt")
    os.makedirs(gen, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(TARGET, "resources.ap_")]
    if packages:
        cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)


if __name__ == "__main__":
    main()
