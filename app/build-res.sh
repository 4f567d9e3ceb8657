#!/usr/bin/env bash
# Unpacks the .aar libraries for javac and Robolectric, then has Debian's aapt make R and the
# resource package. Run by Maven (generate-sources) from app/; $1 is the framework-res.apk.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
src=$here/../src/main
target=$here/target
fw=$1
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages=(com.wk.mobilesignaar com.pelverix.pdf.reader com.pelverix.mobilesign com.artifex.mupdf com.wk.checkupdatelibrary)
for file in "$target"/aar/*.aar; do
  name=$(basename "$file" .aar)
  dir=$target/aar/$name
  rm -rf "$dir" && unzip -qqo "$file" -d "$dir"
  out=$target/classes
  case $name in monitor|espresso-idling-resource) out=$target/test-classes;; esac
  [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$out" -x 'META-INF/*' >/dev/null 2>&1
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d "$out" -x 'META-INF/*' >/dev/null 2>&1; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ -d "$src/assets" ] && res_args+=(-A "$src/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$src/AndroidManifest.xml" \
  -S "$src/res" "${res_args[@]}" -I "$fw" -F "$target/resources.ap_" \
  --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(cd "$src" && pwd)/AndroidManifest.xml
android_merged_assets=$(cd "$src" && pwd)/assets
android_custom_package=com.wk.mobilesign
PROPS
