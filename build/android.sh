#!/usr/bin/env bash
# Run by the Maven build (generate-sources). Maven puts no AAR on a class path, so this unpacks each
# AAR under target/aar: its classes.jar into target/classes (on the compile and test class paths),
# its res/ beside the app's for aapt. aapt then writes tv.vhx.R and the libraries' R classes, and the
# resource APK and test config that Robolectric reads.
# Usage: build/android.sh <framework-res.apk>
set -euo pipefail
framework=$1
t=target
rm -rf "$t/staged-src"
mkdir -p "$t/classes" "$t/staged-src" "$t/test-classes/com/android/tools"
if [ ! -f "$t/aar-x/done" ] || [ -n "$(find "$t/aar" -newer "$t/aar-x/done")" ]; then
  rm -rf "$t/aar-x"
  mkdir -p "$t/aar-x"
  for aar in "$t"/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/classes"; fi
    # The framework here is API 29 and aapt is aapt 1: drop or rewrite what needs newer ones.
    rm -rf "$d"/res/*-v3[0-9]* "$d"/res/*-v3[0-9]
    if [ -d "$d/res" ]; then python3 build/aapt1-res.py "$d/res"; fi
  done
  touch "$t/aar-x/done"
fi
sources=(-S src/main/res)
packages=()
for d in "$t"/aar-x/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    sources+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${sources[@]}" \
  -I "$framework" -J "$t/staged-src" --extra-packages "$extra" -F "$t/resources.ap_"
# android:lStar (API 31) can't be linked here, but core's colour state list inflater reads its index: give it
# the index of core's own lStar attribute, which it reads otherwise.
sed -i 's/\( *\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' "$t/staged-src/androidx/core/R.java"
root=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF2
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=tv.vhx
EOF2
