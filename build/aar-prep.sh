#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin unpacked every AAR
# into $TARGET/aar/<artifact>/. Puts each AAR's classes.jar and libs/*.jar into $TARGET/classes (so they are on
# kotlinc's compile class path and on Surefire's test class path), then generates R classes for the app and every
# AAR package with aapt (one id space, like an app build) and compiles them into $TARGET/classes too.
# First it links the app's sources, src/main/java/com less the files that build/excluded-sources.txt names, into
# $TARGET/generated-sources/app (the library copies under src/main/java stay outside the build), and writes the
# test_config.properties that shows Robolectric the app's resources and a test manifest.
set -euo pipefail
TARGET=$1; FRAMEWORK=$2; APP_PKG=$3
BASE=$(dirname "$TARGET")
SRC=$TARGET/generated-sources/app
rm -rf "$SRC"; mkdir -p "$SRC"
sed 's/#.*//; s/[[:space:]]*$//; /^$/d' "$BASE/build/excluded-sources.txt" | sort > "$TARGET/excluded.lst"
(cd "$BASE" && find src/main/java/com -name '*.kt' | sort | comm -23 - "$TARGET/excluded.lst") | while read -r f; do
  mkdir -p "$SRC/$(dirname "$f")"; ln -s "$BASE/$f" "$SRC/$f"; done
TC=$TARGET/test-classes/com/android/tools; mkdir -p "$TC"
sed 's#</application>#<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>#' \
  "$BASE/src/main/AndroidManifest.xml" > "$TARGET/test-manifest.xml"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$TARGET/resources.ap_" "$TARGET/test-manifest.xml" "$APP_PKG" > "$TC/test_config.properties"
AAR=$TARGET/aar; CLS=$TARGET/classes; GEN=$TARGET/generated-sources/r; STAMP=$TARGET/aar-prep.stamp
mkdir -p "$CLS" "$GEN"
if [[ -f $STAMP && -z $(find "$TARGET/aar-files" "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$BASE/build/aar-prep.sh" -newer "$STAMP" 2>/dev/null) && -f $CLS/androidx/compose/runtime/Composer.class ]]; then echo "aar-prep: up to date"; exit 0; fi
rm -rf "$AAR"; mkdir -p "$AAR"
for f in "$TARGET"/aar-files/*.aar; do n=$(basename "$f" .aar); unzip -qo "$f" -d "$AAR/$n"; done
pkgs=(); resargs=()
for d in "$AAR"/*/; do
  d=${d%/}
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [[ -f $j ]] && unzip -qo "$j" -d "$CLS" -x 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 'module-info.class' 2>&1 | { grep -v '^caution: excluded' || true; }
  done
  if [[ -f $d/AndroidManifest.xml ]]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [[ -n $p && -f $d/R.txt && -s $d/R.txt ]] && pkgs+=("$p")
  fi
  if [[ -d $d/res ]]; then
    # aapt (v1) does not know aapt2's <id name=".."/> shorthand in values files
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' {} +
    # Debian's framework-res.apk (API 29) has no android:lStar (API 31), which some AAR colour lists name
    find "$d/res" -name '*.xml' -exec sed -i -E 's# android:lStar="[^"]*"##g; s#<item name="android:lStar">[^<]*</item>##g; s#<attr name="android:lStar"[^>]*/>##g' {} +
    resargs+=(-S "$d/res")
  fi
done
MAN=$BASE/src/main/AndroidManifest.xml
if [[ ! -f $MAN ]]; then MAN=$TARGET/AndroidManifest.xml
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s"><application/></manifest>\n' "$APP_PKG" > "$MAN"; fi
APPRES=(); [[ -d $BASE/src/main/res ]] && APPRES=(-S "$BASE/src/main/res")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
# Robolectric reads the manifest packed in resources.ap_, so it gets the tests' manifest (with ComponentActivity).
if [[ -f $TARGET/test-manifest.xml ]]; then mkdir -p "$TARGET/test-manifest"
  MAN=$TARGET/test-manifest/AndroidManifest.xml; cp "$TARGET/test-manifest.xml" "$MAN"; fi
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MAN" -I "$FRAMEWORK" \
  "${APPRES[@]}" "${resargs[@]}" -J "$GEN" --extra-packages "$extra" \
  -F "$TARGET/resources.ap_" 2>&1 | grep -v 'warning: string .* has no default translation' || true
test -f "$GEN/${APP_PKG//.//}/R.java" || { echo "aar-prep: aapt failed"; exit 1; }
javac -nowarn -d "$CLS" $(find "$GEN" -name R.java)
touch "$STAMP"
echo "aar-prep: $(ls -d "$AAR"/*/ | wc -l) AARs, $(find "$GEN" -name R.java | wc -l) R classes"
