#!/bin/sh
# Run by Maven (pom.xml) in generate-sources: unpacks the AARs that copy-dependencies put in target/aar,
# puts their classes into target/classes, has Debian's aapt make R and target/resources.ap_ from the
# app's resources and the libraries', and tells Robolectric where that file is.
set -e
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
cd target/aar
S=""
P=""
for a in *.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir "$d" && (cd "$d" && jar xf "../$a")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd ../classes && jar xf "../aar/$j")
  done
  if [ -n "$(ls "$d"/res 2>/dev/null)" ]; then
    # aapt v1 takes no <id name="x"/> in values.xml
    sed -i 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#g' "$d"/res/values/values.xml 2>/dev/null || true
    S="$S -S target/aar/$d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml)"
  fi
done
cd ../..
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $S \
  --extra-packages "${P#:}" -J target/generated-sources/r -F target/resources.ap_
echo "android_resource_apk=$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
