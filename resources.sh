#!/bin/bash
# Build step (Maven's generate-sources): unpacks the AARs that Maven copied to target/aar, puts their
# classes into target/classes, links the app's and their resources with Debian's aapt into
# target/resources.apk and writes the libraries' R classes to target/gen. The checked-in R.java
# stays the app's only R: its ids are pinned through a public.xml made from it here.
set -e
cd "$(dirname "$0")"
T=target
R=src/main/java/com/lanrevo/android/currencytable/crypto/R.java
rm -rf $T/aar-x $T/gen $T/res
mkdir -p $T/aar-x $T/gen $T/classes $T/test-classes/com/android/tools
cp -r src/main/res $T/res
ovl=() packages=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
  if [ -d "$d/res" ]; then
    # aapt1 knows neither <id name="x"/> nor API 31's android:lStar.
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/"android:lStar"/"android_lStar" format="float"/; s/android:lStar/android_lStar/g' {} +
    ovl+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  fi
done
# Pins every id of R.java whose resource is shipped; ids always are.
awk '/static final class/ {t = $5} /public static int/ {sub(";", "", $6); printf "%s %s %x\n", t, $4, $6}' $R |
while read -r type name hex; do
  case $type in
    drawable) ls src/main/res/drawable/$name.* > /dev/null 2>&1 || continue ;;
    layout|menu) [ -f src/main/res/$type/$name.xml ] || continue ;;
    string) grep -q "name=\"$name\"" src/main/res/values/strings.xml || continue ;;
  esac
  echo "<public type=\"$type\" name=\"$name\" id=\"0x$hex\"/>"
  [ "$type" = id ] && echo "<item type=\"id\" name=\"$name\"/>"
done | { echo '<resources>'; cat; echo '</resources>'; } > $T/res/values/public.xml
IFS=: ; extra="${packages[*]}"; unset IFS
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/res "${ovl[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.apk -J $T/gen \
  --custom-package androidx.appcompat --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
EOF
