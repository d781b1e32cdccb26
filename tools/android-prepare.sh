#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (no Android SDK, no Gradle):
# unpacks each AAR, puts its classes into the class output folders, rewrites its res/ for Debian's aapt,
# then runs aapt once over the app's res/ and every AAR's res/. That run writes R for the app and for every
# library package, and the resources apk that Robolectric reads.
# Arguments: basedir builddir framework-res.apk custom-R-package
set -euo pipefail
base=$1 build=$2 fw=$3 pkg=$4
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw is missing: apt-get install android-framework-res" >&2; exit 1; }

fwattrs=$build/framework-attrs.txt
[ -s "$fwattrs" ] || aapt dump resources "$fw" | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$fwattrs"
fwapi=$(aapt dump badging "$fw" | sed -n "s/.*platformBuildVersionCode='\([0-9]*\)'.*/\1/p")
fwapi=${fwapi:-29}

# rewrites an unpacked res/ folder for aapt v1
rewrite_res() {
  local res=$1
  for d in "$res"/*-v[0-9]*; do
    if [[ $d =~ -v([0-9]+)$ ]] && [ "${BASH_REMATCH[1]}" -gt "$fwapi" ]; then rm -rf "$d"; fi
  done
  local macros; macros=$(grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$res" 2>/dev/null || true)
  local files; files=$(find "$res" -name '*.xml')
  [ -n "$files" ] || return 0
  sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g; s#"@id/#"@+id/#g; /<macro name=/d' $files
  if [ -n "$macros" ]; then
    for pass in 1 2; do
      while IFS= read -r m; do
        local n v; n=$(sed -E 's#<macro name="([^"]+)">.*#\1#' <<<"$m"); v=$(sed -E 's#.*">([^<]*)</macro>#\1#' <<<"$m")
        sed -i "s#@macro/$n\\b#$v#g" $files
      done <<<"$macros"
    done
  fi
  # framework attrs newer than the framework apk: app attrs in styleables, dropped elsewhere
  local used; used=$(grep -rhoE 'android:[A-Za-z0-9_]+' $files | sed 's/android://' | sort -u || true)
  local newer; newer=$(comm -23 <(echo "$used") "$fwattrs")
  for a in $newer; do
    grep -rlq "name=\"android:$a\"" $files || continue
    echo "aapt: stubbing android:$a in $res" >&2
    sed -i -E "s#<attr (format=\"[^\"]*\" )?name=\"android:$a\"( format=\"[^\"]*\")?\s*/>#<attr name=\"android_$a\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>#g; /<item name=\"android:$a\"/d; s# android:$a=\"[^\"]*\"##g" $files
  done
  sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g; s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' $files
}

extra=()
resargs=()
for scope in main test; do
  for aar in "$build"/aar-files/$scope/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -f "$build/aar-files/main/$name.aar" ] && continue
    out=$build/aar/$scope/$name
    if [ ! -f "$out/.done" ] || [ "$aar" -nt "$out/.done" ]; then
      rm -rf "$out"; mkdir -p "$out"
      (cd "$out" && unzip -qqo "$aar")
      [ -d "$out/res" ] && rewrite_res "$out/res"
      touch "$out/.done"
    fi
    classes=$build/classes; [ $scope = test ] && classes=$build/test-classes
    mkdir -p "$classes"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$classes" && unzip -qqo "$jar" && rm -f META-INF/MANIFEST.MF)
    done
    if [ $scope = main ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then resargs+=(-S "$out/res"); fi
    if [ $scope = main ] && [ -s "$out/R.txt" ]; then
      extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
  done
done

gen=$build/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
res=(); [ -d "$base/src/main/res" ] && res=(-S "$base/src/main/res")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" "${resargs[@]}" "${assets[@]}" -I "$fw" -J "$gen" --custom-package "$pkg" \
  ${extra:+--extra-packages "$(IFS=:; echo "${extra[*]}")"} -F "$build/resources.ap_"
