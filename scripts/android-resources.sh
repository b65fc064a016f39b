#!/usr/bin/env bash
# Build step run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks
# each AAR that dependency:build-classpath listed: its classes go to target/classes (test AARs to
# target/test-classes), its res/ and assets/ to aapt. One aapt run then makes R for the app and for
# every library package, and the compiled resources that Robolectric finds through
# com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar/unpacked" "$t/aar/assets" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar/unpacked" "$t/aar/assets"
main=$(tr ':' '\n' < "$t/aar/main.txt")
res=() packages=() i=0
for aar in $(tr ':' '\n' < "$t/aar/test.txt"); do
  i=$((i + 1)); dir=$t/aar/unpacked/$i
  unzip -q -o "$aar" -d "$dir"
  out=$t/test-classes
  if grep -qxF "$aar" <<< "$main"; then
    out=$t/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res") && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/aar/assets/"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
done
cp -r src/main/assets/. "$t/aar/assets/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -A "$t/aar/assets" -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/aar/assets
android_resource_apk=$t/resources.ap_
android_custom_package=telmenix.bvb.indiavpn
EOF
