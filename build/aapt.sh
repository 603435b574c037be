#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes.jar onto the class paths, res/ to aapt), then compiles the
# manifest and resources with Debian's aapt: R for com.misarel.happyfish and the extra packages,
# the resource package, and the test_config.properties through which Robolectric finds them.
# Usage: aapt.sh AAR_DIR GEN_DIR RES_APK CLASSES TEST_CLASSES FRAMEWORK_RES
set -euo pipefail
aars=$1 gen=$2 apk=$3 classes=$4 testclasses=$5 fw=$6
mkdir -p "$classes" "$testclasses" "$gen"
res=(-S src/main/res)
pkgs=com.sdk.sdk_gdpr:com.just.agentweb
# main/ holds the AARs the app uses, test/ those too and the tests' own (androidx.test:monitor)
for a in "$aars"/main/*.aar "$aars"/test/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar)
    x="$aars/x/$n"
    [ -d "$x" ] || { mkdir -p "$x"; unzip -q -o "$a" -d "$x"; }
    dest=$classes
    if [ "$(basename "$(dirname "$a")")" = test ]; then
        [ -e "$aars/main/$n.aar" ] && continue
        dest=$testclasses
    fi
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$dest"
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
        # support-compat repeats androidx.core's resources with older attr formats: its R is made from theirs
        case $n in support-compat-*) ;; *) res+=(-S "$x/res") ;; esac
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)"
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I "$fw" -J "$gen" --custom-package com.misarel.happyfish --extra-packages "$pkgs" -F "$apk"
mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.misarel.happyfish
PROPS
