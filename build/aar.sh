#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aars (their classes.jar into the class
# folders, their res for aapt) and runs aapt: R for the app and the libraries that read their own R,
# and target/resources.ap_, the resource apk that Robolectric reads.
set -euo pipefail
# $1: the build folder (default target).
cd "$(dirname "$0")/.."
t=$(realpath -m "${1:-target}")
unpack() { # $1: folder of AARs, $2: class folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" != "$t/aars/test" ] || [ ! -e "$t/aars/main/$(basename "$aar")" ] || continue
    d="$t/aar/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "$d/classes.jar"); fi
    rm -rf "$2/META-INF"
  done
}
unpack "$t/aars/main" "$t/classes"
unpack "$t/aars/test" "$t/test-classes"
res=(-S src/main/res)
for aar in "$t"/aars/main/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
mkdir -p "$t/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages io.card.payment:com.github.siyamed.shapeimageview:android.support.v7.appcompat:com.orangegangsters.github.swipyrefreshlayout.library \
  -J "$t/generated-sources/aapt" -F "$t/resources.ap_"
