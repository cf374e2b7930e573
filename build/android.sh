#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run from pom.xml in generate-sources:
# unpacks each AAR, puts its classes.jar on the class path (compile scope into target/classes,
# test scope into target/test-classes), runs Debian's aapt over the app's and the AARs'
# resources to make R and the resource .ap_, and writes Robolectric's test config.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
target=$top/target
rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"
res=()
for scope in compile test; do
    for aar in "$target"/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar-x/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        if [ $scope = compile ]; then out=$target/classes; else out=$target/test-classes; fi
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
        if [ $scope = compile ] && [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    done
done
aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" -A "$top/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.v7.recyclerview:android.support.transition:android.support.mediacompat:android.support.fragment:android.support.coreui:android.support.coreutils:android.support.graphics.drawable \
    -J "$target/generated-sources/r" -F "$target/app.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.solriria.android.stox
PROPS
