#!/bin/bash
# Unpacks the AARs in $1/aar: classes into $1/classes, res/ (made readable by Debian's aapt,
# which knows API 29), AndroidManifest.xml and R.txt into $1/aar-res/<name>.
set -e
target=$1
stamp=$target/aar-res/.done
[ -f "$stamp" ] && [ -z "$(find "$target/aar" -newer "$stamp" -name '*.aar')" ] && exit 0
rm -rf "$target/aar-res" "$target/aar-tmp"
mkdir -p "$target/classes" "$target/aar-res"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  tmp=$target/aar-tmp/$name
  mkdir -p "$tmp"
  unzip -q -o "$aar" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 2>/dev/null || true
  done
  out=$target/aar-res/$name
  mkdir -p "$out"
  cp "$tmp/AndroidManifest.xml" "$out/"
  [ -f "$tmp/R.txt" ] && cp "$tmp/R.txt" "$out/"
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    cp -r "$tmp/res" "$out/res"
    for d in "$out"/res/*-v*; do
      v=${d##*-v}
      [[ "$v" =~ ^[0-9]+$ ]] && [ "$v" -gt 29 ] && rm -rf "$d"
    done
    find "$out/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
      -e 's#<id name="([^"]*)"></id>#<item name="\1" type="id"/>#g' \
      -e 's# android:lStar="[^"]*"##g' \
      -e '/<item name="android:(lStar|windowSplashScreen[A-Za-z]*)"/d' \
      -e '/<attr name="android:(lStar|windowSplashScreen[A-Za-z]*)"/d' {} +
  fi
done
rm -rf "$target/aar-tmp"
touch "$stamp"
