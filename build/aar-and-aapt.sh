#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR that maven-dependency-plugin copied (classes.jar and libs/*.jar
# into target/classes, test-only AARs into target/test-classes; res/ kept for aapt), then compile the app's
# resources with Debian's aapt into target/app.apk and the R classes into target/generated-sources/aapt.
set -euo pipefail
target=$1 fwres=$2
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/aapt
mkdir -p "$target/classes" "$target/test-classes" "$gen"
res=(-S "$base/src/main/res") pkgs=com.motorola.ccc.cce
for aar in "$target"/aars/test/*.aar; do
  name=$(basename "$aar" .aar) dir=$target/aar/$(basename "$aar" .aar)
  out=$target/test-classes
  if [ -f "$target/aars/main/$name.aar" ]; then out=$target/classes; fi
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
  done
  if [ "$out" = "$target/classes" ] && [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$fwres" -F "$target/app.apk" --extra-packages "$pkgs"
