#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar (their classes onto the class paths), links the app's res/ with theirs through
# Debian's aapt into target/resources.ap_, and writes the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar/unpacked" "$t/generated-sources/r" "$t/classes" "$t/test-classes"
res=(); pkgs=()
for aar in "$t"/aar/test/*.aar; do
  name=$(basename "$aar" .aar); dir="$t/aar/unpacked/$name"
  unzip -qo "$aar" -d "$dir"
  # Test-only AARs (androidx.test:monitor, from Robolectric) go to the test classes alone.
  classes="$t/test-classes"; [ -f "$t/aar/main/$name.aar" ] && classes="$t/classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  if [ "$classes" = "$t/classes" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # Android 10's aapt knows no <id name="x"/> shorthand.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$t/resources.ap_"
# The app's own R.java in src/main/java is the one compiled; its ids are pinned in res/values/public.xml.
rm -f "$t/generated-sources/r/com/velvomex/app/R.java"
