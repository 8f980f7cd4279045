#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that copy-dependencies left in target/aar and
# target/aar-test, puts their classes on the class paths, and packages the app's and the AARs'
# resources with Debian's aapt into target/res.apk and R.java, which Robolectric then reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-unpacked
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() packages=()
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  dir=$T/aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case "$aar" in $T/aar-test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ "$out" = $T/classes ] && [ -d "$dir/res" ]; then
    # aapt v1 does not know the short form <id name="x"/>.
    find "$dir/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J $T/generated-sources/r -F $T/res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" --min-sdk-version 21 --target-sdk-version 34
echo "android_resource_apk=$PWD/$T/res.apk" > $T/test-classes/com/android/tools/test_config.properties
