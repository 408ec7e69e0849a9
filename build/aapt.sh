#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:  bash build/aapt.sh <basedir> <target dir>
# Expects the AAR files already copied by maven-dependency-plugin:copy-dependencies to <target>/aar-files/.
#  1. unzips every AAR's classes.jar (and libs/*.jar) into target/classes, so they are on the
#     compile, test-compile and surefire classpath (Maven itself never puts *.aar on a classpath);
#  2. runs Debian's aapt (v1) over src/main/res + every AAR's res/ to produce
#     - target/generated-sources/r/**/R.java for the app package and every AAR's package
#     - target/resources.ap_ (resources.arsc + compiled xml), the "resource apk" Robolectric loads.
set -euo pipefail
BASE=${1:?basedir}; TARGET=${2:?target dir}
AARS="$TARGET/aars"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$TARGET/classes" "$TARGET/generated-sources/r"
rm -rf "$AARS"; mkdir -p "$AARS"
for f in "$TARGET"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$AARS/$n" 2>/dev/null || true
done
res_args=(); pkgs=()
for d in "$AARS"/*/; do
  d=${d%/}
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$TARGET/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 (Android 10) does not know some newer AAPT2-era syntax in AAR values:
    #  - <id name="x"/>              -> <item type="id" name="x"/>
    #  - <attr name="android:foo" format="..."/> inside declare-styleable ("already defined") -> drop format
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
      -e 's|<attr name="\(android:[^"]*\)" format="[^"]*"|<attr name="\1"|g' {} +
    #  - forward references "@id/x" to ids declared later in the same layout -> "@+id/x"
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's|="@id/|="@+id/|g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

echo "aapt: $(( ${#res_args[@]} / 2 + 1 )) res dirs, ${#pkgs[@]} R packages -> $TARGET/resources.ap_"
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  $( [ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets" ) \
  -J "$TARGET/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$TARGET/resources.ap_"
