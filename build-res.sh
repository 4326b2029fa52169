#!/usr/bin/env bash
# Run by Maven (pom.xml) at generate-sources, after the AARs are copied into target/aar/{main,test}:
# unpacks them, puts their classes.jar (and libs/*.jar) into target/classes or target/test-classes,
# runs Debian's aapt for R (target/generated-sources/r) and target/resources.ap_,
# and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=()
for a in "$t"/aar/*/*.aar; do
    d=${a%.aar} m=${a%.aar}/AndroidManifest.xml
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    case $d in "$t/aar/test/"*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    [ "$out" = "$t/classes" ] || continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(grep -o ' package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)")
done
# this aapt (framework API 29) rejects core 1.9.0's android:lStar attribute
sed -i '/name="android:lStar"/d' "$t/aar/main/core-1.9.0/res/values/values.xml"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.drametia.clgsgdr
END
