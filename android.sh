#!/usr/bin/env bash
# Unpacks the support AARs' classes into target/classes, then has aapt make R and the resource APK
# (target/app.ap_) from src/main/res and the AARs' res/, and compiles R.
set -e
cd target
res=()
for a in aar/*.aar; do
    d=${a%.aar}
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
done
rm -rf r; mkdir -p r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_ \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
javac --release 17 -d classes $(find r -name '*.java')
