#!/usr/bin/env bash
# Unpacks the .aar libraries that Maven copied into target/aar: their classes go into
# target/classes, their res/ and packages go to aapt, which writes R for the app and for each
# library and packs the resources for Robolectric (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aar-x
res_args=()
packages=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes -x 'META-INF/*' >/dev/null 2>&1 || true
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in $t/test-aar/*.aar; do
  dir=$t/test-aar/$(basename "$aar" .aar | sed 's/-[0-9].*//')
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$aar" classes.jar -d "$dir"; }
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
# The app's Manifest class is in src/main/java; aapt's copy of it would be a duplicate.
rm -f $t/generated-sources/r/sytazo/banana/Manifest.java
