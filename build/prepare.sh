#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R.java
# and the resource package with Debian's aapt; writes Robolectric's test_config.properties.
set -e
OUT="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$OUT/classes" "$OUT/test-aar-classes" "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"
RES_ARGS=()
PACKAGES=()
for aar in "$OUT"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$OUT/aars-unpacked/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  target="$OUT/classes"
  case "$name" in androidx.test.*) target="$OUT/test-aar-classes" ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$target" -x 'META-INF/*'
  if [ "$target" = "$OUT/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$ROOT/src/main/res" "${RES_ARGS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.gku.alex
PROPS
