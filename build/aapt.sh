#!/usr/bin/env bash
# Makes R with Debian's aapt from the manifest, src/main/res and the unpacked AARs' res folders,
# puts the AARs' classes on the class paths, and writes Robolectric's test_config.properties.
set -euo pipefail
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for a in "$T"/aars/*.aar "$T"/aars-test/*.aar; do
  d="${a%.aar}"; rm -rf "$d"; unzip -qo "$a" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
done
for d in "$T"/aars/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] || continue
  # Debian's aapt reads neither <id name=".."/> nor API 31's android:lStar.
  find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /android:lStar/d' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for d in "$T"/aars-test/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}:androidx.media:androidx.mediarouter")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${res[@]}" -I "$FW" -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=com.alsavia.moodmix
PROPS
