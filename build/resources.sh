#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path,
# runs Debian's aapt once over the app's and the libraries' resources (R classes and the
# resources apk), and writes the config Robolectric reads for them.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
rm -rf "$target/aar/unpacked"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
resdirs=()
packages=()
for scope in main test; do
    [ -d "$target/aar/$scope" ] || continue
    if [ "$scope" = main ]; then out="$target/classes"; else out="$target/test-classes"; fi
    for aar in "$target/aar/$scope"/*.aar; do
        dir="$target/aar/unpacked/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        aar=$(realpath "$aar")
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && jar=$(realpath "$jar") && (cd "$out" && jar xf "$jar")
        done
        if [ "$scope" = main ]; then
            [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
            fi
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"
base=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$(realpath "$target/resources.ap_")
android_custom_package=com.dorlaren.findatherapist
PROPS
