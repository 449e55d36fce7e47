#!/usr/bin/env python3
"""Build step (Maven generate-sources): unpacks every AAR of target/aars, puts its classes into
target/classes, links the app's resources and every AAR's with one aapt run (R for each package into
target/generated-sources/r) and tells Robolectric where the linked resources are."""
import os, re, shutil, subprocess, sys, zipfile

base, target, framework = sys.argv[1], sys.argv[2], sys.argv[3]
unpacked = os.path.join(target, "aar-unpacked")
classes = os.path.join(target, "classes")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
res_dirs, packages = [os.path.join(base, "src", "main", "res")], []

def unzip_classes(jar):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith(".class") and not name.startswith("META-INF"):
                z.extract(name, classes)

aar_dir = os.path.join(target, "aars")
for aar in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
    if not aar.endswith(".aar"):
        continue
    out = os.path.join(unpacked, aar[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
            z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + [os.path.join(out, "libs", j) for j in
                                                     (os.listdir(os.path.join(out, "libs")) if os.path.isdir(os.path.join(out, "libs")) else [])]:
        if os.path.isfile(jar):
            unzip_classes(jar)
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

r_dir = os.path.join(target, "generated-sources", "r")
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
apk = os.path.join(target, "app.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", framework,
       "-J", r_dir, "-F", apk]
assets = os.path.join(base, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
for res in res_dirs:
    cmd += ["-S", res]
if packages:
    cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
subprocess.run(cmd, check=True)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
            % (apk, manifest, "com.alreno.photoscannerpdftrial"))
