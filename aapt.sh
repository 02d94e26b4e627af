#!/usr/bin/env bash
# Called by maven-antrun-plugin at generate-sources:  aapt.sh <basedir> <targetdir>
#  1. unzips each AAR (copied by maven-dependency-plugin to target/aar-files) to target/aar/<name>/ and its
#     classes.jar (+ libs/*.jar) into target/classes, so javac and surefire see the library classes;
#  2. rewrites the unpacked res copies where aapt v1 / API-29 framework-res can't cope;
#  3. links app + library res with aapt v1: resource apk + R.java for the app and every library package;
#  4. writes com/android/tools/test_config.properties, which Robolectric reads to find apk + manifest.
set -euo pipefail
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/aapt; apk=$target/proto-resources.ap_

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
  else
    echo "need: apt-get install aapt android-framework-res unzip" >&2; exit 1
  fi
fi

mkdir -p "$target/aar" "$target/classes"
for f in "$target"/aar-files/*.aar; do
  d=$target/aar/$(basename "$f" .aar)
  [ "$d/.done" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$target/classes"; fi; done
  if [ -d "$d/res" ]; then
    # -v30+ qualifiers use attrs/colors newer than API 29 (system_accent*, etc.): drop them
    rm -rf "$d"/res/*-v3[0-9]*
    # aapt2-only <macro name="m">value</macro>: inline every @macro/m reference, then drop the definitions
    macros=$(cat "$d"/res/values/*.xml 2>/dev/null | sed -n 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\b|\2|g#p' || true)
    [ -z "$macros" ] || grep -rlZ '@macro/' "$d/res" | xargs -0 sed -i -e "$macros"
    # <id name=x/> -> <item type="id">; android:lStar (API 31) -> local attr android_lStar (keeps the R field
    # ColorStateListItem_android_lStar that androidx.core reads); no format= on re-declared android: attrs;
    # <dimen>30%</dimen> -> fraction item
    find "$d/res" -name '*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g' -e '/<macro /d' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    # aapt v1 can't forward-reference an id declared later in the same layout: make every @id/ a @+id/
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  touch "$d/.done"
done

# skip linking when nothing changed since the last apk
if [ -f "$apk" ] && [ -d "$gen" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" \
     "$target/aar" "$0" $(ls -d "$base/src/main/assets" 2>/dev/null) -newer "$apk" -print -quit)" ]; then
  echo "aapt: resources up to date"
else
  resargs=(-S "$base/src/main/res"); pkgs=()   # first -S wins on duplicates
  for d in "$target"/aar/*/; do
    [ -d "$d/res" ] || continue
    resargs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
  [ -d "$base/src/main/assets" ] && resargs+=(-A "$base/src/main/assets")
  rm -rf "$gen"; mkdir -p "$gen"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${resargs[@]}" \
    -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$apk"
  find "$gen" -name R.java -exec sed -i '/^ *\/\*\*/,/\*\//d' {} +   # drop javadoc: 69 MB -> 16 MB
fi

cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.renroza.nothing.widgetspro\n' \
  "$base/src/main/AndroidManifest.xml" "$apk" > "$cfg/test_config.properties"
