#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each AAR's classes on the class paths, makes R
# for the app and its libraries with Debian's aapt, and writes Robolectric's test config.
# Usage: prepare-android.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"

# Unzips each AAR of a folder and copies its jars' classes into a classes folder. Each jar's
# META-INF/*.kotlin_module is renamed after its AAR, so that none overwrites another.
unpack() {
  local aars=$1 classes=$2
  for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    local name dir
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    local n=0
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      n=$((n + 1))
      rm -rf "$dir/jar"
      mkdir -p "$dir/jar"
      unzip -qo "$jar" -d "$dir/jar"
      for module in "$dir"/jar/META-INF/*.kotlin_module; do
        [ -e "$module" ] || continue
        mv "$module" "$dir/jar/META-INF/$name-$n-$(basename "$module")"
      done
      cp -r "$dir/jar/." "$classes/"
      rm -rf "$dir/jar"
    done
  done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

# Library resources, patched where Debian's aapt rejects them.
res_args=()
packages=()
for dir in "$unpacked"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  if [ -d "$dir/res" ]; then
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
    find "$dir/res" -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
      -e '/android:lStar/d' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/app.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.pridevex.average
PROPS
