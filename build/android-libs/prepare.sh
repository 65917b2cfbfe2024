#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, merges their classes into this module's output and
# runs Debian's aapt (v1) once over the app's res and every AAR's res. Writes the R classes of the app, of the
# code's other R packages and of every AAR, the resource apk, and Robolectric's test_config.properties.
# Usage: prepare.sh <target dir> <app src/main dir> <framework-res.apk>
set -euo pipefail
target=$1; main=$(cd "$2" && pwd); framework=$3
own_packages="com.xh.common com.xh.photoplus com.paints com.xh.lib.camera"

rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/generated-sources/r" "$target/classes/com/android/tools"
res_args=(); packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 rejects some aapt2-era XML; three textual rewrites make these libraries pass.
    find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e \
      's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
       s/(<declare-styleable\b.*?<\/declare-styleable>)/my $s=$1; $s=~s{<attr\b([^>]*name="android:[^>]*)>}{my $a=$1; $a=~s|\s*format="[^"]*"||; "<attr$a>"}ge; $s/gse' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
  fi
done
rm -f "$target"/classes/META-INF/*.SF "$target"/classes/META-INF/*.RSA "$target"/classes/META-INF/*.DSA  # keep *.kotlin_module: Kotlin finds top-level functions through them

assets=(); [ -d "$main/assets" ] && assets=(-A "$main/assets")
extra=$(echo $own_packages "${packages[@]}" | tr ' ' ':')
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.xh.gqstu
PROPS
