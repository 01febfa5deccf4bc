#!/usr/bin/env python3
"""Prepares what Maven can't do for an Android app, then runs Maven with the given goals.

Maven puts no AAR on a class path: every AAR of the dependency tree has its classes.jar copied into
the local repository as the jar that .mvn/aar-ext makes Maven look for. Debian's aapt then builds
the R classes of the app and of every library, and the resource table that Robolectric reads.

Usage: python3 build.py [maven goals and options], e.g. python3 build.py test
"""
import os
import re
import subprocess
import sys
import zipfile
from pathlib import Path

ROOT = Path(__file__).resolve().parent
BUILD = ROOT / "build"
REPO = Path(os.environ.get("MAVEN_REPO", Path.home() / ".m2" / "repository"))
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = ROOT / "src/main/AndroidManifest.xml"
RES = ROOT / "src/main/res"
APK = BUILD / "resources.ap_"
DEP = "org.apache.maven.plugins:maven-dependency-plugin:3.8.1"


def mvn(*args, pom=None):
    cmd = ["mvn", "-B", "-q"] + (["-f", str(pom)] if pom else []) + list(args)
    subprocess.run(cmd, cwd=ROOT, check=True)


def up_to_date():
    if not APK.exists():
        return False
    inputs = [ROOT / "pom.xml", MANIFEST, Path(__file__)] + [p for p in RES.rglob("*") if p.is_file()]
    return all(p.stat().st_mtime < APK.stat().st_mtime for p in inputs)


def aar_dependencies():
    """The resolved dependency tree's artifacts whose POM says they are AARs."""
    tree = BUILD / "deps.txt"
    mvn(f"{DEP}:tree", f"-DoutputFile={tree}")
    found = set()
    for group, artifact, version in re.findall(r"([\w.\-]+):([\w.\-]+):\w+:([\w.\-]+):\w+", tree.read_text()):
        pom = REPO / group.replace(".", "/") / artifact / version / f"{artifact}-{version}.pom"
        if pom.exists() and "<packaging>aar</packaging>" in pom.read_text(errors="replace"):
            found.add((group, artifact, version))
    return sorted(found)


def fetch_aars(aars):
    deps = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type>"
        "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
        for g, a, v in aars)
    pom = BUILD / "aar-pom.xml"
    pom.write_text('<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>aars</artifactId>'
                   f'<version>1</version><dependencies>{deps}</dependencies></project>')
    mvn("-Dmaven.ext.class.path=", f"{DEP}:resolve", pom=pom)


def unpack(aars):
    """Puts each AAR's classes.jar in the local repository and its resources under build/aar."""
    packages, res_dirs = [], []
    for g, a, v in aars:
        folder = REPO / g.replace(".", "/") / a / v
        target = BUILD / "aar" / f"{g}.{a}"
        with zipfile.ZipFile(folder / f"{a}-{v}.aar") as aar:
            names = aar.namelist()
            jar = folder / f"{a}-{v}.jar"
            if "classes.jar" in names:
                jar.write_bytes(aar.read("classes.jar"))
            else:
                zipfile.ZipFile(jar, "w").close()
            marker = folder / "_remote.repositories"
            if f"{jar.name}>" not in (marker.read_text() if marker.exists() else ""):
                with open(marker, "a") as f:
                    f.write(f"{jar.name}>=\n")
            manifest = aar.read("AndroidManifest.xml").decode()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            resources = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if resources:
                aar.extractall(target, resources)
                res_dirs.append(target / "res")
    for xml in (BUILD / "aar").rglob("*.xml"):
        text = xml.read_text()
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", fixed)
        fixed = re.sub(r'\s*android:lStar="[^"]*"', "", fixed)
        if fixed != text:
            xml.write_text(fixed)
    return packages, res_dirs


def resources(packages, res_dirs):
    r_dir = BUILD / "r"
    r_dir.mkdir(parents=True, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", str(MANIFEST), "-S", str(RES)]
    for d in res_dirs:
        cmd += ["-S", str(d)]
    cmd += ["-I", FRAMEWORK, "-J", str(r_dir), "--extra-packages", ":".join(sorted(set(packages))), "-F", str(APK)]
    subprocess.run(cmd, check=True)
    config = BUILD / "test-config/com/android/tools/test_config.properties"
    config.parent.mkdir(parents=True, exist_ok=True)
    config.write_text(f"android_merged_manifest={MANIFEST}\nandroid_resource_apk={APK}\n"
                      "android_custom_package=com.melvanor.snappresenterremote\n")


def main():
    BUILD.mkdir(exist_ok=True)
    if not up_to_date():
        aars = aar_dependencies()
        fetch_aars(aars)
        resources(*unpack(aars))
    if len(sys.argv) > 1:
        subprocess.run(["mvn", "-B"] + sys.argv[1:], cwd=ROOT, check=True)


if __name__ == "__main__":
    try:
        main()
    except subprocess.CalledProcessError as e:
        sys.exit(e.returncode)
