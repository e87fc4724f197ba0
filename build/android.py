#!/usr/bin/env python3
"""Android build step for Maven (generate-sources).

- copies src/main/java to target/java-src, less the pom's not.built patterns;
- unpacks each AAR (listed in target/aars.txt), puts its classes.jar and libs/*.jar into target/classes;
- copies each AAR's res/, rewritten for Debian's aapt (v1), which links against Debian's API 29
  framework-res.apk: qualifiers above v29 and unknown android: attributes go (android:lStar becomes
  the library's own lStar, and R's index for it points there),
  aapt2-only syntax (<macro>, <id/>, percent dimens, forward @id/) is rewritten;
- runs aapt: R.java for the app, the resources apk with the assets;
- writes an R for each library package whose nested classes extend the app's;
- writes Robolectric's test_config.properties.
"""
import fnmatch
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

base = sys.argv[1]
target = os.path.join(base, "target")
aars = os.path.join(target, "aars")
classes = os.path.join(target, "classes")
res_out = os.path.join(target, "aar-res")
r_out = os.path.join(target, "generated-sources", "r")
framework = "/usr/share/android-framework-res/framework-res.apk"
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
app_package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", framework], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/(\w+):", out))


KNOWN = framework_attrs()
ANDROID_ATTR = re.compile(r'\s+android:(\w+)="[^"]*"')
ITEM_ATTR = re.compile(r'<item\s+name="android:(\w+)"[^>]*?(?:/>|>.*?</item>)', re.S)
STYLEABLE_ATTR = re.compile(r'<attr\s+(?:format="[^"]*"\s+)?name="android:(\w+)"([^>]*?)(/>|>.*?</attr>)', re.S)
MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
HIGH_API = re.compile(r"-v(\d+)(?:$|-)")


# Framework attributes newer than the linked framework that AndroidX reads back through an attribute
# of its own with the same name: the linked copies use that one (see main's R post-processing).
ALIASED = {"lStar"}


def strip_unknown(text):
    if any('android:%s="' % a in text for a in ALIASED if a not in KNOWN):
        for a in ALIASED - KNOWN:
            text = text.replace('android:%s="' % a, 'app:%s="' % a)
        if 'xmlns:app=' not in text:
            text = re.sub(r'(<\w+\s)', r'\1xmlns:app="http://schemas.android.com/apk/res-auto" ', text, count=1)
    text = ANDROID_ATTR.sub(lambda m: m.group(0) if m.group(1) in KNOWN else "", text)
    text = ITEM_ATTR.sub(lambda m: m.group(0) if m.group(1) in KNOWN else "", text)

    def styleable(m):
        if m.group(1) not in KNOWN:
            return ""
        return '<attr name="android:%s"/>' % m.group(1)
    return STYLEABLE_ATTR.sub(styleable, text)


def copy_res(src, dst, macros):
    for folder in sorted(os.listdir(src)):
        m = HIGH_API.search(folder)
        if m and int(m.group(1)) >= 30:
            continue
        for path in glob.glob(os.path.join(src, folder, "*")):
            out = os.path.join(dst, folder, os.path.basename(path))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not path.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            if folder.startswith("values"):
                for name, value in MACRO.findall(text):
                    macros[name] = value.strip()
                text = MACRO.sub("", text)
                text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>',
                              r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(out, "w", encoding="utf-8").write(strip_unknown(text))


def inline_macros(root, macros):
    def resolve(value, depth=0):
        m = re.fullmatch(r"@macro/(\w+)", value)
        return resolve(macros[m.group(1)], depth + 1) if m and depth < 10 else value
    pattern = re.compile(r"@macro/(\w+)")
    for path in glob.glob(os.path.join(root, "*", "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        if "@macro/" in text:
            text = pattern.sub(lambda m: resolve(macros[m.group(1)]), text)
            open(path, "w", encoding="utf-8").write(text)


def select_sources(patterns):
    src = os.path.join(base, "src", "main", "java")
    dst = os.path.join(target, "java-src")
    regexes = [re.compile(fnmatch.translate(p.replace("**", "\0")).replace("\0", ".*"))
               for p in patterns.split()]
    shutil.rmtree(dst, ignore_errors=True)
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if not any(r.match(rel) for r in regexes):
                os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
                shutil.copy2(os.path.join(root, f), os.path.join(dst, rel))


def main():
    select_sources(sys.argv[2] if len(sys.argv) > 2 else "")
    os.makedirs(classes, exist_ok=True)
    shutil.rmtree(res_out, ignore_errors=True)
    macros, res_dirs, packages = {}, [], set()
    for path in sorted(open(os.path.join(target, "aars.txt")).read().strip().split(os.pathsep)):
        name = os.path.basename(path)[:-4]
        aar = os.path.join(aars, name)
        if not os.path.isdir(aar):
            with zipfile.ZipFile(path) as z:
                z.extractall(aar)
        for jar in [os.path.join(aar, "classes.jar")] + glob.glob(os.path.join(aar, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
        lib_manifest = os.path.join(aar, "AndroidManifest.xml")
        if os.path.exists(lib_manifest):
            packages.add(re.search(r'package="([^"]+)"', open(lib_manifest).read()).group(1))
        if os.path.isdir(os.path.join(aar, "res")) and os.listdir(os.path.join(aar, "res")):
            dst = os.path.join(res_out, name)
            copy_res(os.path.join(aar, "res"), dst, macros)
            res_dirs.append(dst)
    inline_macros(res_out, macros)

    shutil.rmtree(r_out, ignore_errors=True)
    os.makedirs(r_out)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", r_out, "-M", manifest,
           "-I", framework, "-F", os.path.join(target, "resources.ap_")]
    app_res = os.path.join(base, "src", "main", "res")
    for d in ([app_res] if os.path.isdir(app_res) else []) + res_dirs:
        cmd += ["-S", d]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)

    r_path = os.path.join(r_out, *app_package.split("."), "R.java")
    text = open(r_path).read().replace("public static final class", "public static class")
    open(r_path, "w").write(text)
    # a styleable index that AndroidX reads for a framework attribute the linked framework lacks
    # points at the library's own attribute of the same name
    for a in ALIASED - KNOWN:
        text = re.sub(r"(\n\s*public static (?:final )?int (\w+)_%s = (\d+);)" % a,
                      lambda m: m.group(1) if m.group(2).endswith("_android") or (m.group(2) + "_android_" + a) in text
                      else m.group(1) + "\n        public static final int %s_android_%s = %s;" % (m.group(2), a, m.group(3)), text)
    open(r_path, "w").write(text)
    kinds = re.findall(r"public static class (\w+) \{", text)
    for package in sorted(packages - {app_package}):
        body = "".join("    public static final class %s extends %s.R.%s {}\n" % (k, app_package, k) for k in kinds)
        path = os.path.join(r_out, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, "w").write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))

    config = os.path.join(target, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    open(config, "w").write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                            % (manifest, os.path.join(target, "resources.ap_"), app_package))


main()
