#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the classes of the AAR dependencies on the
# class paths (Maven leaves AARs off them) and has Debian's aapt make every R class and the
# resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar" "$target/generated-sources/r"

# Unpacks one AAR into target/aar/<name> (once) and its jars into the given class folder.
unpack() {
    local aar=$1 classes=$2 dir
    # Named after the whole path: two groups may both have, say, runtime-1.1.1.aar.
    dir=$target/aar/$(dirname "$aar" | md5sum | cut -c1-8)-$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d "$classes" 2> /dev/null
    done
    echo "$dir"
}

res_args=()
packages=()
main_list=$(tr ':' '\n' < "$target/aar-main.txt")
while IFS= read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    dir=$(unpack "$aar" "$target/classes")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -s "$dir/R.txt" ] && [ -n "$package" ]; then
        packages+=("$package")
    fi
    # androidx AARs hold copies of support-compat's resources, which aapt refuses twice.
    if [ -d "$dir/res" ] && [[ $package != androidx.* ]]; then
        res_args+=(-S "$dir/res")
    fi
done <<< "$main_list"

while IFS= read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    grep -qxF "$aar" <<< "$main_list" || unpack "$aar" "$target/test-classes" > /dev/null
done < <(tr ':' '\n' < "$target/aar-test.txt")

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" -A src/main/assets -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zalvarex.mrc
PROPS
