#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aars: its classes go to target/classes, its
# resources are linked with the app's by Debian's aapt, which writes one R class per package.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aars-unpacked
gen=target/generated-sources/r
rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" target/classes
res_args=()
packages=()
for aar in target/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$out/$name"
    if [ -f "$out/$name/classes.jar" ]; then
        unzip -q -o "$out/$name/classes.jar" -d target/classes -x 'META-INF/*'
    fi
    if [ -d "$out/$name/res" ] && [ -n "$(ls -A "$out/$name/res")" ]; then
        res_args+=(-S "$out/$name/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$extra" -F target/resources.ap_
