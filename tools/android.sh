#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for here (no Gradle), run by the pom at
# generate-sources: unpack the AARs that dependency:copy-dependencies left in target/aar, merge their
# classes into target/classes (test-only AARs into target/test-classes), compile the resources with
# Debian's aapt (the R classes of every library package, and target/resources.ap_ for Robolectric),
# and build the fuzzy JNI stand-in (stubs/gojni) for this machine.
# usage: tools/android.sh FRAMEWORK_RES_APK JAVA_HOME
set -euo pipefail
res_apk=$1 java_home=$2
t=target x=target/aar/x gen=target/generated-sources/r
rm -rf "$x" "$gen"
# kapt generates Hilt's component only from a clean slate: an earlier build's output makes it skip it
rm -rf $t/classes $t/test-classes $t/generated-sources/kapt $t/kaptStubs $t/kapt-classes
mkdir -p "$x" "$gen" $t/classes $t/test-classes $t/native $t/test-classes/com/android/tools
res_args=() pkgs=()
for aar in $t/aar/all/*.aar; do
  name=$(basename "$aar" .aar) d=$x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  out=$t/test-classes
  [ -f "$t/aar/main/$name.aar" ] && out=$t/classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  [ -s "$d/R.txt" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither <id name="x"/> nor android:lStar (newer than the framework-res it has)
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/ android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"\/>/d' {} +
    res_args+=(-S "$d/res")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$res_apk" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
# The committed R.java stays the app's R
rm "$gen/com/solmenia/magpie/R.java"
# core's colour-state-list inflater reads the dropped android:lStar index; lStar's stands in for it
sed -i 's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' "$gen/androidx/core/R.java"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.solmenia.magpie
PROPS
if [ -f stubs/gojni/gojni.c ]; then
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" stubs/gojni/gojni.c -o $t/native/libgojni.so
fi
