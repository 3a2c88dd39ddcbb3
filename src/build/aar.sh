#!/bin/bash
# Run by exec-maven-plugin (phase generate-sources) from the project folder, after
# maven-dependency-plugin:copy-dependencies has copied every AAR (compile and test scope) to target/aar/.
#  1. classes.jar (+ libs/*.jar) of each AAR -> target/classes, so javac and surefire see them
#     (Maven puts no AAR on a class path).
#  2. aapt (Debian's, v1) links src/main/res + every AAR's res/ against the API 29 framework-res.apk:
#     R.java for the app package and for every library package (AAR classes use their own R)
#     -> target/generated-sources/r, binary resources -> target/resources.ap_.
#  3. target/test-classes/com/android/tools/test_config.properties tells Robolectric where they are.
set -euo pipefail
T=target
APP_PKG=com.dorreren.vehicle
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
  done
  if [ -d "$d/res" ]; then
    # aapt v1 can't read three things newer AARs contain: the <id name=".."/> shorthand, a
    # format="..." on an android: attribute inside a declare-styleable (constraintlayout 2.1),
    # and a reference @id/x before the @+id/x that declares it (material 1.4 layouts).
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  # androidx.cardview.R is checked in under src/main/java with fixed ids: do not generate it again.
  if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ] && [ "$pkg" != "$APP_PKG" ]; then
    pkgs+=("$pkg")
  fi
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
