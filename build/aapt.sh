#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes.jar on the class path
# (the output folder) and makes R for the app and for each library that reads its own R.
# usage: aapt.sh AAR_DIR CLASSES_DIR GEN_DIR FRAMEWORK_RES APK_OUT
set -euo pipefail
aars="$1"; classes="$2"; gen="$3"; framework="$4"; apk="$5"
res=(-S src/main/res)
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        if [ -f "$dir/classes.jar" ]; then (cd "$classes" && jar xf "$dir/classes.jar"); fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
done
extra=android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat
extra=$extra:android.support.coreui:android.support.coreutils:android.support.fragment
extra=$extra:de.hdodenhof.circleimageview
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" -J "$gen" --extra-packages "$extra" -F "$apk"
