#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files (classes to target/classes or, for
# test AARs, target/test-classes), then links src/main/res with the res/ of every AAR through Debian's aapt:
# writes R.java for the app, com.calmenia.httplib and each library package, the resource
# package that Robolectric reads (target/app.ap_), and Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="${1:-$base/target}"
fw=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen="$t/generated-sources/r"

for kind in main test; do
  out="$t/classes"; [ $kind = test ] && out="$t/test-classes"
  mkdir -p "$out"
  for f in "$t/aar-files/$kind"/*.aar; do
    [ -e "$f" ] || continue
    d="$t/aars/$(basename "$f" .aar)"
    [ -d "$d" ] && continue
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -q -o "$j" -d "$out"
    done
    [ $kind = test ] && rm -rf "$d/res"
  done
done
rm -rf "$gen.new" && mkdir -p "$gen.new" "$t/generated-test-resources/com/android/tools"

res=(); [ -d "$base/src/main/res" ] && res=(-S "$base/src/main/res")
pkgs=com.calmenia.httplib
for d in "$t"/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # androidx.core 1.6+ names the framework attribute android:lStar (API 31), which the
    # API 29 framework lacks; the attribute is left out and its index aliased below.
    find "$d/res" -name '*.xml' -exec grep -l 'android:lStar' {} + 2>/dev/null \
      | xargs -r sed -i '/<attr name="android:lStar"\/>/d' || true
    # newer AARs write ids as <id name=.../>, a tag this aapt predates
    grep -rlE '<id name=' "$d/res" 2>/dev/null \
      | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
    res+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "${MANIFEST:-$base/src/main/AndroidManifest.xml}" -I "$fw" "${res[@]}" \
  $([ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets") --extra-packages "$pkgs" \
  -J "$gen.new" -F "$t/app.ap_"

# the alias for the dropped android:lStar (see above)
find "$gen.new" -name R.java -exec sed -i \
  's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +

# unchanged R files keep their dates, so that the compiler does not rebuild everything
if diff -rq "$gen.new" "$gen" >/dev/null 2>&1; then rm -rf "$gen.new"; else rm -rf "$gen" && mv "$gen.new" "$gen"; fi

cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/app.ap_
android_custom_package=com.calmenia.biblevip
PROPS
