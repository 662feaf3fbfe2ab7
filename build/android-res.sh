#!/usr/bin/env bash
# Unpacks AARs, runs aapt, writes library R classes and Robolectric's test_config.properties.
set -euo pipefail
T=$PWD/target APP=app.lorvetra.sanjaqhamkar GEN=$T/generated-sources/r X=$T/aar/x
rm -rf "$X" "$GEN" && mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
res=()
for a in "$T"/aar/test/*.aar; do
  n=$(basename "$a" .aar) d=$X/$n out=$T/test-classes
  [ -f "$T/aar/main/$n.aar" ] && out=$T/classes
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ "$out" = "$T/classes" ] && [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#="@id/#="@+id/#g' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$GEN" -F "$T/resources.ap_" --output-text-symbols "$X"
for d in "$X"/*/; do
  [ -s "$d/R.txt" ] && [ -f "$T/aar/main/$(basename "$d").aar" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != $APP ] || continue
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" -v app=$APP 'NR==FNR { have[$2" "$3]; next }
    ($2" "$3) in have { t = $1 == "int[]" ? "int[]" : "int"
      body[$2] = body[$2] "    public static final " t " " $3 " = " app ".R." $2 "." $3 ";\n" }
    END { print "package " pkg ";\npublic final class R {"
      for (k in body) print "  public static final class " k " {\n" body[k] "  }"
      print "}" }' "$X/R.txt" "$d/R.txt" > "$GEN/${pkg//.//}/R.java"
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" $APP > "$T/test-classes/com/android/tools/test_config.properties"
