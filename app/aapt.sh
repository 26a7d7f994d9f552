#!/bin/bash
# Makes R.java for the app, com.emfg.dddsales (the code reads its R.id too), the stand-ins' packages
# and every AAR package, and the binary resource table Robolectric loads.
set -e
cd "$(dirname "$0")"
out=target/generated-sources/r; mkdir -p $out target
args=(-S ../src/main/res); pkgs=(com.emfg.dddsales)
[ -d ../stubs/src/main/res ] && args+=(-S ../stubs/src/main/res) && pkgs+=(com.qmuiteam.qmui)
for d in ../aars/target/aar/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && args+=(-S "$d/res") && [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -J $out -M ../src/main/AndroidManifest.xml "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F target/resources.ap_
