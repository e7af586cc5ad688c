#!/usr/bin/env bash
# Runs in process-sources (pom.xml): compiles the chosen Kotlin sources into target/classes, before javac.
# Kotlin 1.7.21 is the last compiler that runs the kotlin-android-extensions plugin (kotlinx.android.synthetic);
# the Lombok plugin lets Kotlin see the members Lombok gives Java classes.
#   build/kotlinc.sh <target dir> <compile class path>
set -euo pipefail
target=$1
classpath=$2
root=$(pwd)
if ! grep -q '\.kt$' "$target/sources.txt"; then
  exit 0
fi
rm -rf "$target/classes"   # no stale classes on the class path: the whole tree is compiled each time
mkdir -p "$target/classes"
plugins=$(ls "$target"/kotlinc-plugins/*.jar | paste -sd, -)
exec java -Xmx6g -Xss4m -cp "$target/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -jvm-target 17 -no-stdlib -no-reflect -nowarn -Xskip-metadata-version-check -Xjvm-default=all-compatibility \
  -Xnullability-annotations=@android.annotation:warn \
  -Xplugin="$plugins" \
  -P plugin:org.jetbrains.kotlin.android:package=com.linecorp.live \
  -P plugin:org.jetbrains.kotlin.android:experimental=true \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$root/src/main/res" \
  -classpath "$classpath" -d "$target/classes" \
  "$target/app-src" "$target/generated-sources/r"
