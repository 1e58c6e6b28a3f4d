#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (Maven puts no AAR on a class path) and puts each classes.jar's
# classes into the classes folder; makes R (the app's package and each AAR's package) and the
# resource apk with Debian's aapt; writes the test_config.properties through which Robolectric finds
# the manifest and the resources.
# Usage: build-r.sh <project dir> <build dir> <classes dir> <framework-res.apk>
set -euo pipefail
base=$1 out=$2 classes=$3 framework=$4
mkdir -p "$classes" "$out/aar" "$out/generated-sources/r" "$out/generated-test-resources/com/android/tools"
for file in "$out"/aar-files/*.aar; do
  dir="$out/aar/$(basename "$file" .aar)"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$file" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
  fi
done
res_args=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
packages=()
for dir in "$out"/aar/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$extra"
cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.selnero.doctor.sixhundredthirtytwo
PROPS
