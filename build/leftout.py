#!/usr/bin/env python3
"""Recomputes the README's list "Left out of the build": the files of src/main/java that do not compile yet.

Usage: build/leftout.py   (after one `mvn generate-sources`, which leaves target/classpath.txt and R)

Entries whose reason does not start with "does not compile" or "uses " are kept as they are (they were
written by hand: other versions, slices to merge). Starting from those, it compiles the rest with kotlinc and
javac as the build does, leaves out each file that has an error, and repeats until what is left compiles.
"""
import os, re, shutil, subprocess, sys

ROOT = os.getcwd()
T = os.path.join(ROOT, "target")
SRC = "src/main/java/"
AUTO = ("does not compile", "uses ")

def readme_list():
    text = open("README.md").read()
    m = re.search(r"^## Left out of the build\n(.*?)(?=^## |\Z)", text, re.S | re.M)
    entries = {}
    for line in m.group(1).splitlines():
        e = re.match(r"- `(src/main/java/[^`]+)` — (.*)", line)
        if e:
            entries[e.group(1)] = e.group(2)
    return text, m, entries

def all_sources():
    out = []
    for d, _, fs in os.walk(SRC):
        out += [os.path.join(d, f) for f in fs if f.endswith((".java", ".kt"))]
    return sorted(out)

def link_tree(files, dest):
    shutil.rmtree(dest, ignore_errors=True)
    stubs = [os.path.join(d, f) for d, _, fs in os.walk("stubs") for f in fs
             if f.endswith((".java", ".kt")) and not d.startswith("stubs/server")]
    for f in files + stubs:
        p = os.path.join(dest, f[len(SRC):] if f.startswith(SRC) else f[len("stubs/"):])
        os.makedirs(os.path.dirname(p), exist_ok=True)
        os.symlink(os.path.join(ROOT, f), p)

def to_src(path):
    path = path.replace(ROOT + "/", "")
    m = re.search(r"(?:app|leftout)-src/(.*)", path)
    return SRC + m.group(1) if m else None

def class_index(files):
    """FQN of each file's main class (its name less a .N suffix) -> files."""
    idx = {}
    for f in files:
        head = open(f, encoding="utf-8", errors="replace").read(4000)
        pkg = re.search(r"^\s*package\s+([\w.]+)", head, re.M)
        name = re.sub(r"\.\d+$", "", os.path.basename(f).rsplit(".", 1)[0])
        idx.setdefault((pkg.group(1) + "." if pkg else "") + name, []).append(f)
    return idx

def main():
    text, m, entries = readme_list()
    keep = {f: why for f, why in entries.items() if not why.startswith(AUTO) and os.path.exists(f)}
    files = all_sources()
    idx = class_index(files)
    cp = open(os.path.join(T, "classpath.txt")).read().strip()
    cp = ":".join(p for p in cp.split(":") if p != os.path.join(T, "classes"))  # no stale build output
    lombok = [p for p in cp.split(":") if "/lombok-" in p]
    left = dict(keep)
    fileset = set(files)
    kotlin_again = True
    while True:
        chosen = [f for f in files if f not in left]
        link_tree(chosen, T + "/leftout-src")
        kout = T + "/leftout-classes"
        new = {}
        if kotlin_again and any(f.endswith(".kt") for f in chosen):
            shutil.rmtree(kout, ignore_errors=True)
            os.makedirs(kout)
            plugins = ",".join(sorted(os.path.join(T, "kotlinc-plugins", j) for j in os.listdir(T + "/kotlinc-plugins")))
            r = subprocess.run(["java", "-Xmx6g", "-Xss4m", "-cp", T + "/kotlinc/*",
                                "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-jvm-target", "17", "-no-stdlib",
                                "-no-reflect", "-nowarn", "-Xskip-metadata-version-check",
                                "-Xjvm-default=all-compatibility", "-Xnullability-annotations=@android.annotation:warn",
                                "-Xplugin=" + plugins,
                                "-P", "plugin:org.jetbrains.kotlin.android:package=com.linecorp.live",
                                "-P", "plugin:org.jetbrains.kotlin.android:experimental=true",
                                "-P", "plugin:org.jetbrains.kotlin.android:variant=main;" + ROOT + "/src/main/res",
                                "-classpath", cp, "-d", kout, T + "/leftout-src", T + "/generated-sources/r"],
                               capture_output=True, text=True)
            out = r.stdout + r.stderr
            for line in out.splitlines():
                e = re.match(r"(\S+\.(?:kt|java)):\d+:\d+: error: (.*)", line)
                if e and to_src(e.group(1)) and to_src(e.group(1)) not in new:
                    new[to_src(e.group(1))] = "does not compile: " + e.group(2)
                s = re.match(r"\s+class ([\w.$]+), unresolved supertypes: (.*)", line)
                if s:
                    for f in idx.get(s.group(1), []):
                        new.setdefault(f, "does not compile: supertype " + s.group(2) + " is missing")
            if r.returncode != 0 and not any(f in fileset for f in new):
                sys.exit("kotlinc failed without errors in src/main/java:\n" + out[-3000:])
        if not new:
            javas = [os.path.join(d, f) for d, _, fs in os.walk(T + "/leftout-src") for f in fs if f.endswith(".java")]
            javas += [os.path.join(d, f) for d, _, fs in os.walk(T + "/generated-sources/r") for f in fs]
            with open(T + "/leftout-javac.args", "w") as a:
                a.write("\n".join(javas))
            jout = T + "/leftout-jclasses"
            shutil.rmtree(jout, ignore_errors=True)
            r = subprocess.run(["javac", "-J-Xmx6g", "-nowarn", "-Xmaxerrs", "100000", "-XDshould-stop.ifError=FLOW",
                                "-encoding", "UTF-8", "-implicit:none",
                                "-processorpath", ":".join(lombok), "-cp", cp + ":" + kout, "-d", jout,
                                "@" + T + "/leftout-javac.args"], capture_output=True, text=True)
            lines = (r.stdout + r.stderr).splitlines()
            for i, line in enumerate(lines):
                e = re.match(r"(\S+\.java):\d+: error: (.*)", line)
                if e and to_src(e.group(1)) and to_src(e.group(1)) not in new:
                    why = e.group(2)
                    for nxt in lines[i + 1:i + 5]:
                        s = re.match(r"\s+symbol:\s+(.*)", nxt)
                        if s:
                            why += " (" + s.group(1).strip() + ")"
                            break
                    new[to_src(e.group(1))] = "does not compile: " + why
            if r.returncode != 0 and not any(f in fileset for f in new):
                sys.exit("javac failed without errors in src/main/java:\n" + "\n".join(lines[-40:]))
        new = {f: why for f, why in new.items() if f in fileset and f not in left}
        if not new:
            break
        print(f"left out {len(new)} more ({len(left) + len(new)} in all)", flush=True)
        left.update(new)
        # Kotlin is compiled again only when a Kotlin file left in names a class just left out
        names = {re.sub(r"\.\d+$", "", os.path.basename(f).rsplit(".", 1)[0]) for f in new}
        pattern = re.compile(r"\b(" + "|".join(map(re.escape, names)) + r")\b")
        kotlin_again = any(f.endswith(".kt") for f in new) or any(
            pattern.search(open(f, encoding="utf-8", errors="replace").read())
            for f in files if f.endswith(".kt") and f not in left)
    body = "".join(f"- `{f}` — {why.replace('`', chr(39))}\n" for f, why in sorted(left.items()))
    intro = m.group(1).split("\n- `", 1)[0].rstrip("\n") + "\n\n" if "\n- `" in m.group(1) else m.group(1)
    if not intro.strip():
        intro = "\n"
    open("README.md", "w").write(text[:m.start(1)] + intro + body + ("\n" if text[m.end(1):] else "") + text[m.end(1):])
    print(f"{len(left)} files left out, {len(files) - len(left)} in the build")

if __name__ == "__main__":
    main()
