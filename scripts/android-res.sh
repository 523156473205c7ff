#!/usr/bin/env bash
# Puts the support-library AARs' classes on the class path and makes R and the resource APK with
# Debian's aapt, as Android's build would. Run by Maven at generate-sources.
# $1 = build directory, $2 = framework-res.apk
set -euo pipefail
B=$1; FRAMEWORK=$2
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/classes" "$B/test-aar-classes" "$B/generated-sources/r" "$B/aar"

unpack() { # $1 = AAR file, $2 = classes folder
    local dir="$B/aar/$(basename "$1" .aar)"
    rm -rf "$dir"; unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        # exit 11: nothing but META-INF (support-v4's jar)
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    return 0
}

res=(); pkgs=()
for aar in "$B"/aars/*.aar; do
    unpack "$aar" "$B/classes"
    dir="$B/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$B"/test-aars/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$B/test-aar-classes"
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" "${res[@]}" -A "$top/src/main/assets" -I "$FRAMEWORK" \
    -J "$B/generated-sources/r" --extra-packages "$extra" -F "$B/resources.ap_"

# Robolectric finds the app's manifest, resources and assets through this file.
mkdir -p "$B/test-classes/com/android/tools"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
android_resource_apk=$B/resources.ap_
android_custom_package=com.elsazo.my_pet_albania
PROPS
