#!/usr/bin/env bash
# Unpacks each aar that copy-dependencies put in $1/aar: the classes of all of them go into one jar,
# $1/android-libs.jar, and each res/ folder to $1/res/<name> for aapt.
set -euo pipefail
out=$1
rm -rf "$out/unpacked" "$out/res" "$out/classes"
mkdir -p "$out/res" "$out/classes"
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/unpacked/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  [ -f "$dir/classes.jar" ] && (cd "$out/classes" && jar xf "$dir/classes.jar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then cp -r "$dir/res" "$out/res/$name"; fi
done
rm -rf "$out/classes/META-INF"
jar cf "$out/android-libs.jar" -C "$out/classes" .
