#!/usr/bin/env bash
# Android build steps for plain Maven, run by exec-maven-plugin at generate-sources, from the project root.
# Input: target/aars-main.txt and target/aars-test.txt (AAR paths, ':'-separated, from dependency:build-classpath).
#  1. runs Jetifier over the AARs named in $2 (built against com.android.support -> androidx),
#  2. unpacks each AAR's classes.jar (+ libs/*.jar): main AARs into target/classes, test AARs into target/test-classes,
#  3. runs aapt (v1) over src/main/res + every main AAR's res/ (and merged assets): R.java for the app package and,
#     via --extra-packages, for every AAR package -> target/generated-sources/r; binary resources -> target/resources.ap_,
#  4. writes com/android/tools/test_config.properties (Robolectric's build-system API) into target/test-classes.
# Usage: tools/android-prep.sh <jetifier-classpath> ["group:artifact group:artifact ..." to jetify]
set -euo pipefail
JETIFIER_CP="$1"
JETIFY="${2:-}"
BASE="$(pwd)"
T="$BASE/target"
FRAMEWORK_RES="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

W="$T/aar-work"
# the classes of an earlier build go too: Dagger skips generating what it finds on the class path
rm -rf "$W" "$T/merged-assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
mkdir -p "$W/jetified" "$T/merged-assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

aars() { [ -s "$T/aars-$1.txt" ] && tr ':' '\n' < "$T/aars-$1.txt" | grep -v '^$' || true; }

# 1. Jetifier: one JVM for all the AARs to rewrite
jet_args=()
for ga in $JETIFY; do
  frag="/$(echo "${ga%%:*}" | tr . /)/${ga#*:}/"
  for aar in $(aars main) $(aars test); do
    case "$aar" in *"$frag"*) jet_args+=("$aar" "$W/jetified/$(basename "$aar")");; esac
  done
done
[ ${#jet_args[@]} -eq 0 ] || java -cp "$JETIFIER_CP" "$BASE/tools/Jetify.java" "${jet_args[@]}"

# 2. unpack
res_args=(-S "$BASE/src/main/res")
packages=()
[ -d "$BASE/src/main/assets" ] && cp -R "$BASE/src/main/assets/." "$T/merged-assets/"
n=0
for scope in main test; do
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for aar in $(aars $scope); do
    [ -f "$W/jetified/$(basename "$aar")" ] && aar="$W/jetified/$(basename "$aar")"
    n=$((n + 1))
    dir="$W/$scope/$(printf %03d $n)-$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    rm -rf "$dest/META-INF/MANIFEST.MF" "$dest/module-info.class" "$dest/META-INF/versions"
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 does not know AAPT2's <id name="x"/> shorthand
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$dir/res")
    fi
    [ -d "$dir/assets" ] && cp -R "$dir/assets/." "$T/merged-assets/"
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -z "$pkg" ] || packages+=("$pkg")
  done
done

# 3. aapt: app res first (left wins), library res as auto-added overlays
extra="$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" -A "$T/merged-assets" -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"

# 4. Robolectric build-system API (binary resources mode reads the APK; assets are inside it)
pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/merged-assets
android_custom_package=$pkg
PROPS
echo "android-prep: ${#packages[@]} AAR packages, $(( ${#res_args[@]} / 2 - 1 )) AAR res dirs -> R.java + $T/resources.ap_"
