#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their classes on the
# class path (target/classes for the app's AARs, target/test-classes for the tests'), and builds R.java
# and the resource apk with Debian's aapt from src/main/res and the res/ of every AAR.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=() pkgs=()
for a in $T/aar/*/*.aar; do rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
for d in $T/aar/main/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ]; then
    # Debian's aapt knows neither <id name=".."/> in values nor android:lStar.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    find "$d/res" -name '*.xml' -exec sed -i '/android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for d in $T/aar/test/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$extra"
