#!/usr/bin/env bash
# Runs in generate-sources (pom.xml): unpacks the AARs, chooses the sources to build and makes R with aapt.
#   build/prepare.sh <target dir> <framework-res.apk> <compile class path>
set -euo pipefail
target=$1
framework=$2
root=$(pwd)
mkdir -p "$target"
printf "%s" "$3" > "$target/classpath.txt"

# 1. Each AAR's classes.jar over the placeholder that android-maven-plugin put on the class path
#    (target/unpacked-libs/<group initials>_<artifact>_<version>/classes.jar); its res for aapt.
mkdir -p "$target/unpacked-libs" "$target/aar-res"
packages=()
resdirs=()
while IFS= read -r aar; do
  version=$(basename "$(dirname "$aar")")
  artifact=$(basename "$(dirname "$(dirname "$aar")")")
  for dir in "$target"/unpacked-libs/*_"${artifact}_${version}"; do
    [ -d "$dir" ] || dir="$target/unpacked-libs/x_${artifact}_${version}"
    mkdir -p "$dir"
    if unzip -l "$aar" classes.jar >/dev/null 2>&1; then
      unzip -o -q "$aar" classes.jar -d "$dir"
    fi
  done
  out="$target/aar-res/${artifact}_${version}"
  case "$aar" in
    # the old support library is on the class path for Glide 3's signatures only; its attrs clash with AndroidX's
    */aars/com/android/support/*|*/aars/android/arch/*) continue ;;
  esac
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    unzip -o -q "$aar" 'AndroidManifest.xml' 'res/*' -d "$out" 2>/dev/null || true
    if [ -d "$out/res" ]; then
      # aapt v1 reads no <id name=".."/> value tags
      grep -rl '<id name=' "$out/res" 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
    fi
  fi
  if [ -n "$(ls -A "$out/res" 2>/dev/null)" ]; then
    resdirs+=(-S "$out/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done < <(find "$target/aars" -name '*.aar' 2>/dev/null | sort)

# 2. The sources: every file of src/main/java but those the README names under "Left out of the build".
awk '/^## Left out of the build/{on=1; next} /^## /{on=0} on && /^- `src\/main\/java\//{
  sub(/^- `/, ""); sub(/`.*/, ""); print }' README.md | sort -u > "$target/left-out.txt"
rm -rf "$target/app-src"
mkdir -p "$target/app-src"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./#src/main/java/#' | sort) \
  | comm -23 - "$target/left-out.txt" > "$target/sources.txt"
while IFS= read -r f; do
  rel=${f#src/main/java/}
  mkdir -p "$target/app-src/$(dirname "$rel")"
  ln -s "$root/$f" "$target/app-src/$rel"
done < "$target/sources.txt"
# stand-ins for outside code that can't be had (stubs/<package path>/X.java) are always built
if [ -d stubs ]; then
  (cd stubs && find . -path ./server -prune -o -type f \( -name '*.java' -o -name '*.kt' \) -print) | while IFS= read -r f; do
    mkdir -p "$target/app-src/$(dirname "$f")"
    ln -s "$root/stubs/$f" "$target/app-src/$f"
    echo "stubs/${f#./}" >> "$target/sources.txt"
  done
fi

# 3. R for com.linecorp.live and each library package, and the resources apk that Robolectric reads.
mkdir -p "$target/generated-sources/r"
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
