#!/bin/sh
# Run by Maven in generate-sources: unpacks each AAR (its classes into target/classes), makes R and
# the resource package that Robolectric reads with Debian's aapt, and builds the engine stand-in's
# native library from stubs/.
set -e
base=$1 target=$2 jdk=$3
res= packages=
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/native"
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
  -A "$base/src/test/assets" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=dranozo.android
END

gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" "$base/stubs/engine.c" -o "$target/native/libdranozo.so"
