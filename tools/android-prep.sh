#!/bin/sh
# Called by Maven (generate-sources): copies the AndroidX AARs below into target/aars (without their
# dependency trees, which Maven cannot resolve), unpacks their classes into target/classes, makes
# R.java for the app and each library with resources (Debian's aapt, API 29 framework) and
# target/resources.ap_, compiles R, and writes Robolectric's test_config.properties.
set -eu
cd "$(dirname "$0")/.."
F=/usr/share/android-framework-res/framework-res.apk
# Debian's aapt and framework resources, installed on first use (as root)
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $F ] ||
  { apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null; }
T=$PWD/target
rm -rf "$T/aar" "$T/r"
mkdir -p "$T/classes" "$T/r" "$T/test-classes/com/android/tools"
C=1.7.6 L=2.8.7
AARS="androidx.activity:activity:1.9.3 androidx.activity:activity-compose:1.9.3
  androidx.arch.core:core-runtime:2.2.0 androidx.compose.animation:animation-android:$C
  androidx.compose.animation:animation-core-android:$C
  androidx.compose.foundation:foundation-android:$C
  androidx.compose.foundation:foundation-layout-android:$C
  androidx.compose.material:material-icons-core-android:$C
  androidx.compose.material:material-ripple-android:$C
  androidx.compose.material3:material3-android:1.3.1 androidx.compose.runtime:runtime-android:$C
  androidx.compose.runtime:runtime-saveable-android:$C androidx.compose.ui:ui-android:$C
  androidx.compose.ui:ui-geometry-android:$C androidx.compose.ui:ui-graphics-android:$C
  androidx.compose.ui:ui-text-android:$C androidx.compose.ui:ui-unit-android:$C
  androidx.compose.ui:ui-util-android:$C androidx.core:core:1.13.1 androidx.core:core-ktx:1.13.1
  androidx.customview:customview-poolingcontainer:1.0.0 androidx.emoji2:emoji2:1.3.0
  androidx.lifecycle:lifecycle-runtime-android:$L
  androidx.lifecycle:lifecycle-runtime-compose-android:$L
  androidx.lifecycle:lifecycle-viewmodel-android:$L
  androidx.lifecycle:lifecycle-viewmodel-savedstate:$L androidx.savedstate:savedstate:1.2.1"
cat > "$T/aars.xml" <<EOT
<project><modelVersion>4.0.0</modelVersion><groupId>aars</groupId><artifactId>aars</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration>
<outputDirectory>$T/aars</outputDirectory><stripVersion>true</stripVersion><artifactItems>
$(echo $AARS | tr ' ' '\n' | sed 's|\(.*\):\(.*\):\(.*\)|<artifactItem><groupId>\1</groupId><artifactId>\2</artifactId><version>\3</version><type>aar</type></artifactItem>|')
</artifactItems></configuration></plugin></plugins></build></project>
EOT
mvn -q -B -f "$T/aars.xml" dependency:copy
res="" pkgs=""
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt 10 lacks <id name=".."/> and framework attrs past API 29 (android:lStar)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' -e '/"android:lStar"/d' {} +
    res="$res -S $d/res"
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I $F --extra-packages "${pkgs#:}" -J "$T/r" -F "$T/resources.ap_"
javac -nowarn --release 11 -d "$T/classes" $(find "$T/r" -name R.java)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.quavador.app
EOT
