#!/bin/bash
# Explode AARs, then compile src/main/res + every unpacked AAR's res with Debian's aapt (v1) into one resource apk.
# Generates R.java for the library packages only (the app's own R is hand-written), and
# writes the com/android/tools/test_config.properties that Robolectric reads.
set -euo pipefail
base=${1:-.}
cd "$base"
out=target/aapt
rm -rf "$out" target/generated-sources/aapt
mkdir -p "$out" target/generated-sources/aapt target/test-classes/com/android/tools target/classes

# 1. explode the AARs that dependency:copy-dependencies put in target/aar-files
rm -rf target/aar && mkdir -p target/aar
for f in target/aar-files/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  mkdir -p "$d"
  unzip -q -o "$f" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 'libs/*.jar' -d "$d" 2>/dev/null || true
  # 2. their classes go straight into target/classes so kotlinc, javac and surefire all see them
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d target/classes
  done
done

# 3. aapt v1 cannot read some aapt2-era syntax found in AAR values: rewrite it
#    <id name="x"/>                  -> <item type="id" name="x"/>
#    <attr format=".." name="android:x"/> inside a styleable -> no format (aapt1: "already been defined")
#    android:lStar (API 31) is not in Debian's framework-res (API 29) -> drop the reference
find target/aar -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
  -e '/<attr name="android:lStar"[[:space:]]*\/>/d'

args=(-S src/main/res)
pkgs=()
for d in target/aar/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  # R classes for every library that declares resources (non-empty R.txt)
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${args[@]}" \
  -F "$out/resources.ap_" \
  -J target/generated-sources/aapt -m \
  --custom-package aapt.unused.appr \
  --extra-packages "$extra"
rm -rf target/generated-sources/aapt/aapt   # drop aapt's R for the app: ours is hand-written

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$out/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.ef.easyfundraising
PROPS
