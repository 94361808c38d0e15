#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (see ../shared/BUILD-NOTES.md): unpack the AARs,
# make R.java for the app and each library with Debian's aapt, the resource apk that Robolectric
# reads, the pre-filled database asset and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/aar-classes $T/test-aar-classes $T/generated-sources/r $T/assets
mkdir -p $T/aar-x $T/aar-classes $T/test-aar-classes $T/generated-sources/r $T/assets

unpack() { # aar, classes folder
    local dir=$T/aar-x/$(basename "$1" .aar)
    unzip -qo -DD "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qo -DD "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]
    done
    return 0
}
for aar in $T/aar/*.aar; do unpack "$aar" $T/aar-classes; done
for aar in $T/test-aar/*.aar; do unpack "$aar" $T/test-aar-classes; done

res=() packages=()
for dir in $T/aar-x/*; do
    [ -s "$dir/R.txt" ] || continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # the first commit ships androidx/cardview/R.java
    [ "$package" = androidx.cardview ] || packages+=("$package")
    [ -d "$dir/res" ] || continue
    # AAPT2 syntax that aapt v1 does not read
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g' {} +
    res+=(-S "$dir/res")
done

sqlite3 -bail $T/assets/biletam.db < src/main/sql/biletam.sql
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res[@]}" -A $T/assets -J $T/generated-sources/r \
    --extra-packages "$extra" -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.elvaria.biletam
PROPS
