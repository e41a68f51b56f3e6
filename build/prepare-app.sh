#!/bin/bash
# Copies src/main/java, less the files named in build/out-of-build.txt, to <target>/app-src and
# makes R.java there (app and library packages) and <target>/resources.ap_ with Debian's aapt;
# writes the test config through which Robolectric finds the manifest and resources.
set -e
root=$1
target=$2
aarres=$3
src=$target/app-src
rm -rf "$src"
mkdir -p "$src"
(cd "$root/src/main/java" && find . -type f) | sed 's#^\./##' | sort > "$target/all-sources.txt"
grep -v -e '^#' -e '^\s*$' "$root/build/out-of-build.txt" | sed 's/\s.*//' | sort > "$target/excluded.txt"
comm -23 "$target/all-sources.txt" "$target/excluded.txt" | while read -r f; do
  mkdir -p "$src/$(dirname "$f")"
  cp "$root/src/main/java/$f" "$src/$f"
done

res_args=()
packages=()
for d in "$aarres"/*/; do
  if [ -d "$d/res" ]; then
    res_args+=(-S "$d/res")
  elif [ ! -s "$d/R.txt" ]; then
    continue
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$src" -F "$target/resources.ap_" --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=net.af0.where
PROPS
