#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the AARs' classes on the class path, then has Debian's
# aapt make R (for the app and every library that reads its own R) and the resource APK that
# Robolectric loads.
set -euo pipefail
t=$PWD/target
x=$t/aar-x
rm -rf "$x" "$t/generated-sources/r"
mkdir -p "$x" "$t/classes/com/android/tools" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
  name=$(basename "$aar" .aar)
  out=$t/classes
  if [ ! -f "$t/aars/$name.aar" ]; then out=$t/test-classes; fi
  [ -d "$x/$name" ] && continue
  unzip -qo "$aar" -d "$x/$name"
  for jar in "$x/$name"/classes.jar "$x/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = "$t/classes" ] || continue
  if [ -d "$x/$name/res" ]; then
    # aapt v1 reads neither <id name=".."/> nor a format on a styleable's android: attribute.
    find "$x/$name/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    res+=(-S "$x/$name/res")
  fi
  if [ -s "$x/$name/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/$name/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.rose.projectyo
EOF
