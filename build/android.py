#!/usr/bin/env python3
"""The Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

- unzips every AAR in target/aars: classes.jar and libs/*.jar into target/aar-classes, res/ into
  target/aar-res/<name>/res (rewritten where Debian's aapt v1 rejects it);
- rewrites the jars that need it (kotlin-android-extensions un-shaded, ARouter jetified);
- pins R$id.java's values and runs aapt once: R.java for the app and every library package, and the
  resource apk that Robolectric loads (target/resources.ap_), with its test_config.properties;
- links the sources into target/sources, leaving out R$id.java (aapt writes R's ids).
"""
import io, os, re, shutil, struct, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
RID = os.path.join(ROOT, "src/main/java/com/veltedex/yiqudao/R$id.java")


def fresh(path):
    shutil.rmtree(path, ignore_errors=True)
    os.makedirs(path)
    return path


# ---- class-file constant rewriting (for the jars below) ----
def rewrite_class(data, subs):
    if data[:4] != b"\xca\xfe\xba\xbe":
        return data
    count = struct.unpack(">H", data[8:10])[0]
    out, i, n = [data[:10]], 10, 1
    while n < count:
        tag = data[i]
        if tag == 1:
            ln = struct.unpack(">H", data[i + 1:i + 3])[0]
            s = data[i + 3:i + 3 + ln]
            for a, b in subs:
                s = s.replace(a, b)
            out.append(bytes([1]) + struct.pack(">H", len(s)) + s)
            i += 3 + ln
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out.append(data[i:i + size])
            i += size
            if tag in (5, 6):
                n += 1
        n += 1
    out.append(data[i:])
    return b"".join(out)


def rewrite_jar(src, dst, subs):
    subs = [(a.encode(), b.encode()) for a, b in subs]
    with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst, "w", zipfile.ZIP_DEFLATED) as zout:
        for item in zin.infolist():
            data = zin.read(item.filename)
            name = item.filename
            if name.endswith(".class"):
                data = rewrite_class(data, subs)
            elif not name.endswith("/"):
                for a, b in subs:
                    data = data.replace(a, b)
            for a, b in subs:
                name = name.replace(a.decode(), b.decode())
            zout.writestr(name, data)


JETIFY = [("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
          ("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
          ("android/support/v4/content/", "androidx/core/content/"), ("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
          ("android/support/v4/view/animation/", "androidx/interpolator/view/animation/"),
          ("android/support/v4/view/", "androidx/core/view/"), ("android/support/v4/widget/", "androidx/core/widget/"),
          ("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
          ("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"),
          ("android.support.v4.app.Fragment", "androidx.fragment.app.Fragment"),
          ("android/support/v4/app/", "androidx/core/app/"), ("android.support.v4.app.", "androidx.core.app."),
          ("android/support/annotation/", "androidx/annotation/"), ("android.support.annotation.", "androidx.annotation.")]


def rewrite_jars():
    tools = os.path.join(T, "tools")
    if os.path.exists(os.path.join(T, "arouter-compiler.jar")):
        return
    for name in os.listdir(tools):
        path = os.path.join(tools, name)
        if name.startswith("kotlin-android-extensions-"):
            rewrite_jar(path, os.path.join(T, "kotlin-android-extensions.jar"),
                        [("org/jetbrains/kotlin/com/intellij/", "com/intellij/"),
                         ("org.jetbrains.kotlin.com.intellij.", "com.intellij.")])
        elif name.startswith("arouter-compiler-"):
            rewrite_jar(path, os.path.join(T, "arouter-compiler.jar"), JETIFY)


# ---- AARs ----
def fix_values(text):
    text = re.sub(r"<id\s+name=(\"[^\"]+\")\s*/>", r'<item type="id" name=\1/>', text)
    text = re.sub(r"<id\s+name=(\"[^\"]+\")\s*>\s*</id>", r'<item type="id" name=\1/>', text)

    def styleable(m):
        return re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1",
                      re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", m.group(0)))
    return re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)


def unpack_aars():
    stamp = os.path.join(T, "aar-res/unpacked.txt")
    if os.path.exists(stamp) and os.path.getmtime(stamp) > os.path.getmtime(os.path.join(T, "aars")):
        with open(stamp) as f:
            packages, res_dirs, ids = (line.split() for line in f.read().split("\n")[:3])
        return packages, res_dirs, set(ids)
    classes, res_root = fresh(os.path.join(T, "aar-classes")), fresh(os.path.join(T, "aar-res"))
    packages, res_dirs, ids = [], [], set()
    for aar in sorted(os.listdir(os.path.join(T, "aars"))):
        name = aar[:-4]
        with zipfile.ZipFile(os.path.join(T, "aars", aar)) as z:
            manifest = z.read("AndroidManifest.xml").decode()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            for entry in z.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    with zipfile.ZipFile(io.BytesIO(z.read(entry))) as jar:
                        jar.extractall(classes, [n for n in jar.namelist()
                                                 if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])
            res = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
            if not res:
                continue
            dest = os.path.join(res_root, name)
            for entry in res:
                data = z.read(entry)
                if entry.endswith(".xml"):
                    text = data.decode("utf-8")
                    if entry.startswith("res/values"):
                        text = fix_values(text)
                    ids.update(re.findall(r"@\+id/([A-Za-z0-9_]+)", text))
                    data = text.encode("utf-8")
                path = os.path.join(dest, entry)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, "wb") as f:
                    f.write(data)
            packages.append(package)
            res_dirs.append(os.path.join(dest, "res"))
    # ARouter's API jar is jetified like its compiler, and SmartRefreshLayout's jars likewise.
    for base, _, files in [w for top in ("com/alibaba/android/arouter", "com/scwang")
                           for w in os.walk(os.path.join(classes, top))]:
        for f in files:
            if f.endswith(".class"):
                p = os.path.join(base, f)
                with open(p, "rb") as fh:
                    data = fh.read()
                with open(p, "wb") as fh:
                    fh.write(rewrite_class(data, [(a.encode(), b.encode()) for a, b in JETIFY]))
    with open(stamp, "w") as f:
        f.write("\n".join(" ".join(x) for x in (packages, res_dirs, sorted(ids))))
    return packages, res_dirs, ids


# ---- pinned ids and aapt ----
def pinned_res(ids):
    res = fresh(os.path.join(T, "pinned-res/values"))
    with open(RID, encoding="utf-8") as f:
        rid = re.findall(r"int (\w+) = (\d+);", f.read())
    names = {n for n, _ in rid}
    with open(os.path.join(res, "public.xml"), "w") as f:
        f.write("<resources>\n")
        for n, v in rid:
            f.write('  <item type="id" name="%s"/>\n  <public type="id" name="%s" id="0x%08x"/>\n' % (n, n, int(v)))
        for n in sorted(ids - names):
            f.write('  <item type="id" name="%s"/>\n' % n)
        f.write("</resources>\n")
    return os.path.dirname(res)


def app_ids():
    ids = set()
    for base, _, files in os.walk(os.path.join(ROOT, "src/main/res")):
        for f in files:
            if f.endswith(".xml"):
                with open(os.path.join(base, f), encoding="utf-8") as fh:
                    ids.update(re.findall(r"@\+id/([A-Za-z0-9_]+)", fh.read()))
    return ids


def merge_manifest():
    """The app's manifest with the libraries' components (activities, providers, services) added, as the
    Android build's manifest merger adds them."""
    with open(os.path.join(ROOT, "src/main/AndroidManifest.xml"), encoding="utf-8") as f:
        text = f.read()
    package = re.search(r'package="([^"]+)"', text).group(1)
    parts = []
    for aar in sorted(os.listdir(os.path.join(T, "aars"))):
        with zipfile.ZipFile(os.path.join(T, "aars", aar)) as z:
            body = re.search(r"<application[^>]*>(.*?)</application>", z.read("AndroidManifest.xml").decode(), re.S)
        if body:
            parts.append(body.group(1).replace("${applicationId}", package))
    path = os.path.join(fresh(os.path.join(T, "merged")), "AndroidManifest.xml")
    with open(path, "w", encoding="utf-8") as f:
        f.write(text.replace("</application>", "".join(parts) + "</application>"))
    return path


def aapt(packages, res_dirs, pinned):
    gen = fresh(os.path.join(T, "generated/r"))
    apk = os.path.join(T, "resources.ap_")
    manifest = merge_manifest()
    cmd = ["aapt", "package", "-f", "-m", "--no-crunch", "--auto-add-overlay", "-M", manifest,
           "-J", gen, "-F", apk, "-I", FRAMEWORK, "-S", pinned, "-S", os.path.join(ROOT, "src/main/res")]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(os.path.join(ROOT, "src/main/assets")):
        cmd += ["-A", os.path.join(ROOT, "src/main/assets")]
    cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
    code = os.spawnvp(os.P_WAIT, "aapt", cmd)
    if code:
        sys.exit("aapt failed (%d)" % code)
    config = fresh(os.path.join(T, "test-config/com/android/tools"))
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.veltedex.yiqudao\n"
                % (manifest, apk))


def link_sources():
    out = fresh(os.path.join(T, "sources"))
    for root in ("src/main/java", "stubs"):
        top = os.path.join(ROOT, root)
        for base, _, files in os.walk(top):
            for f in files:
                src = os.path.join(base, f)
                if not f.endswith((".kt", ".java")) or src == RID:
                    continue
                dst = os.path.join(out, os.path.relpath(src, top))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                os.symlink(src, dst)


if __name__ == "__main__":
    rewrite_jars()
    packages, res_dirs, ids = unpack_aars()
    aapt(packages, res_dirs, pinned_res(ids | app_ids()))
    link_sources()
