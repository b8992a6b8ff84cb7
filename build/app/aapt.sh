#!/usr/bin/env bash
# Makes the R classes and resources.ap_ from src/main/res and the aars' res with Debian's aapt, and the
# test_config.properties that points Robolectric at them.  $1 = checkout, $2 = aars' target, $3 = this target.
set -euo pipefail
top=$1 aars=$2 out=$3
gen="$out/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen" "$out/test-config/com/android/tools"
res=(-S "$top/src/main/res")
for d in "$aars"/res/*; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -J "$gen" -M "$top/src/main/AndroidManifest.xml" "${res[@]}" \
  --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.compat:com.obveren.account:com.obveren.base:com.obveren.core:com.obveren.share:com.torlenex.upgrade \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/test-config/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=io.prinevel.cube
EOT
