#!/usr/bin/env bash
# Build step, run by pom.xml: unpacks the AARs that Maven copied, puts their classes on the class path (target/classes) and links
# the app's, the stubs' and the AARs' resources with Debian's aapt into R.java and the resource apk that
# Robolectric reads through test_config.properties.
set -euo pipefail
cd target
res=() packages=com.just.agentweb.filechooser
for file in aar/*.aar; do
    aar=${file%.aar}
    unzip -qo "$file" -d "$aar"
    unzip -qo "$aar/classes.jar" -d classes
    # aapt knows <item type="id"> but not the shorter <id> of newer AARs
    if [ -d "$aar/res" ]; then
        res+=(-S "$aar/res")
        find "$aar/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    fi
    packages+=:$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res -S ../stubs/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.apk
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.apk
android_custom_package=com.daltenex.ddyw
PROPS
