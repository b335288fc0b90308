#!/usr/bin/env bash
# Puts each unpacked AAR's classes beside the app's classes, then has Debian's aapt build R (app and libraries)
# and the resource package Robolectric loads (target/resources.ap_, with the assets).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p $out/classes $out/generated-sources/r
res=(-S src/main/res)
pkgs=()
for file in $out/aars/*.aar; do
    aar=${file%.aar}/
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $out/classes
    for jar in "$aar"libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out/classes; done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf $out/classes/META-INF
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r --extra-packages "$extra" -F $out/resources.ap_
