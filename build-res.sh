#!/bin/bash
# Unpacks the AARs and runs aapt: R for the app and its libraries, and the resource package Robolectric loads.
set -e
T=$1
B=$(cd "$(dirname "$0")" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=()
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar)
  if [ ! -d "$T/aar-res/$n" ]; then
    mkdir -p "$T/aar-res/$n"
    (cd "$T/aar-res/$n" && unzip -qo "$aar" 'classes.jar' 'res/*' 2>/dev/null || true)
    [ -f "$T/aar-res/$n/classes.jar" ] && (cd "$T/classes" && unzip -qo "$T/aar-res/$n/classes.jar" -x 'META-INF/*')
  fi
  [ -d "$T/aar-res/$n/res" ] && RES+=(-S "$T/aar-res/$n/res")
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" -I $FW \
  -J "$T/generated-sources/r" -F "$T/app.ap_" \
  --extra-packages androidx.appcompat:androidx.core:androidx.drawerlayout:androidx.swiperefreshlayout:androidx.appcompat.resources
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$(cd "$T" && pwd)/app.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=ru.rp5.rp5weatherhorizontal
P
# the host that Network.ping names answers on this machine
echo "127.0.0.1 $(grep -o 'PingPong("[^"]*")' "$B"/src/main/java/ru/rp5/rp5weatherhorizontal/controller/Network.java | cut -d'"' -f2)" > "$T/hosts"
