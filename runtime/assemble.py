#!/usr/bin/env python3
"""Turns the bundles Maven copied into target/bundles into a runnable Eclipse configuration.

1. batik, xmlgraphics-commons, xml-apis-ext and sac carry no OSGi manifest: their classes are
   merged into one bundle org.apache.batik.css that exports every package inside.
2. commons-jxpath makes servlet, JSP, beanutils and JDOM mandatory imports: they become optional.
3. Only jars with a Bundle-SymbolicName stay; target/configuration/config.ini lists them.
"""
import os, re, sys, zipfile

here = os.path.dirname(os.path.abspath(__file__))
bundles = os.path.join(here, "target", "bundles")
plugins = os.path.join(here, "target", "plugins")
config = os.path.join(here, "target", "configuration")


def manifest(path):
    try:
        with zipfile.ZipFile(path) as z:
            return z.read("META-INF/MANIFEST.MF").decode("utf-8", "replace")
    except KeyError:
        return ""


def unfold(text):
    return re.sub(r"\r?\n ", "", text)


def header(text, name):
    m = re.search(r"^" + name + r":\s*([^;\r\n]+)", unfold(text), re.M)
    return m.group(1).strip() if m else None


def merge_batik(jars, target):
    packages, seen = set(), set()
    with zipfile.ZipFile(target, "w", zipfile.ZIP_DEFLATED) as out:
        for jar in jars:
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    if name.startswith("META-INF/") or name in seen or name.endswith("/"):
                        continue
                    seen.add(name)
                    out.writestr(name, z.read(name))
                    if name.endswith(".class"):
                        packages.add(os.path.dirname(name).replace("/", "."))
        exports = ",\n ".join(p + ';version="%s"' % ("1.3.0" if p.startswith("org.w3c.css.sac") else "1.17.0")
                              for p in sorted(packages))
        out.writestr("META-INF/MANIFEST.MF",
                     "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
                     "Bundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.17.0\n"
                     "Export-Package: " + exports + "\nDynamicImport-Package: *\n\n")


def fix_jxpath(source, target):
    optional = ("javax.servlet", "org.apache.commons.beanutils", "org.jdom")
    with zipfile.ZipFile(source) as z, zipfile.ZipFile(target, "w", zipfile.ZIP_DEFLATED) as out:
        for name in z.namelist():
            if re.match(r"META-INF/.*\.(SF|RSA|DSA)$", name):
                continue
            data = z.read(name)
            if name == "META-INF/MANIFEST.MF":
                text = unfold(data.decode("utf-8"))
                text = text.split("\n\n")[0].rstrip() + "\n\n"   # drop the per-entry digests
                def opt(m):
                    parts = re.split(r",(?=[a-zA-Z])", m.group(2))
                    parts = [p + ";resolution:=optional" if p.startswith(optional) and "resolution:=" not in p else p
                             for p in parts]
                    return m.group(1) + ",\n ".join(parts)
                text = re.sub(r"^(Import-Package: )(.*)$", opt, text, flags=re.M)
                data = text.encode("utf-8")
            out.writestr(name, data)


def main():
    os.makedirs(plugins, exist_ok=True)
    os.makedirs(config, exist_ok=True)
    for f in os.listdir(plugins):
        os.remove(os.path.join(plugins, f))
    jars = sorted(os.path.join(bundles, f) for f in os.listdir(bundles) if f.endswith(".jar"))
    batik = [j for j in jars if re.match(r"(batik-|xmlgraphics-commons|xml-apis-ext|sac-)", os.path.basename(j))]
    merge_batik(batik, os.path.join(plugins, "org.apache.batik.css_1.17.0.jar"))
    framework, entries = None, []
    for jar in jars:
        base = os.path.basename(jar)
        if jar in batik or base.startswith("org.eclipse.jdt.launching.macosx"):
            continue
        target = os.path.join(plugins, base)
        if base.startswith("commons-jxpath"):
            fix_jxpath(jar, target)
        else:
            bsn = header(manifest(jar), "Bundle-SymbolicName")
            if not bsn or bsn == "org.eclipse.equinox.launcher":
                continue
            os.link(jar, target) if os.stat(jar).st_dev == os.stat(plugins).st_dev else open(target, "wb").write(open(jar, "rb").read())
    for base in sorted(os.listdir(plugins)):
        path = os.path.join(plugins, base)
        bsn = header(manifest(path), "Bundle-SymbolicName")
        if bsn == "org.eclipse.osgi":
            framework = path
            continue
        start = {"org.apache.felix.scr": "@2:start", "org.eclipse.equinox.common": "@2:start",
                 "org.eclipse.equinox.event": "@2:start", "org.eclipse.core.runtime": "@start"}.get(bsn, "")
        entries.append("reference\\:file\\:" + path + start)
    with open(os.path.join(config, "config.ini"), "w") as f:
        f.write("osgi.framework=file\\:%s\n" % framework)
        f.write("osgi.bundles=" + ",".join(entries) + "\n")
        f.write("osgi.bundles.defaultStartLevel=4\nosgi.configuration.cascaded=false\neclipse.ignoreApp=false\n")
    print("configuration with %d bundles in %s" % (len(entries) + 1, config))


if __name__ == "__main__":
    sys.exit(main())
