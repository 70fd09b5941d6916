#!/usr/bin/env bash
# Compiles src/main/res and the manifest with Debian's aapt, together with the res/ of each unpacked
# AAR, into target/app.ap_, and writes the libraries' R classes (the app's own R.java is kept as it is).
# Usage (run by Maven): aapt.sh AAR_DIR TARGET_DIR FRAMEWORK_RES_APK CLASSES_DIR
set -euo pipefail
aars=$1; target=$2; framework=$3; classes=$4
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$classes"
for a in "$aars"/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    unzip -q -o "$a" -d "$d"
    # aapt reads ids only in the <item type="id"> form, and Debian's framework has no android:lStar
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' -e '/<attr name="android:lStar"/d' {} +
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$classes"; done
done
args=(); pkgs=()
for d in "$aars"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || continue
  args+=(-S "$d/res"); pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 26 --target-sdk-version 34 \
  -M "$here/src/main/AndroidManifest.xml" -S "$here/src/main/res" "${args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$target/app.ap_"
rm -f "$target/generated-sources/r/com/ixnetro/app/R.java"
