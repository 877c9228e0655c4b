#!/usr/bin/env bash
# Resource step of the Maven build (see pom.xml): unpacks the AARs, puts their classes on the class path,
# compiles every res/ with Debian's aapt2 and links them with the app's into target/app.ap_ and the R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; X=$T/aar-x; Z=$T/res-zip; GEN=$T/generated-sources/r
mkdir -p "$X" "$Z" "$T/classes" "$GEN"
LINK=(); PKGS=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar); d="$X/$name"
  if [ ! -d "$d" ]; then
    unzip -o -q "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -o -q "$jar" -d "$T/classes"
    done
    if [ -f "$d/res/values/values.xml" ] && grep -q '<macro ' "$d/res/values/values.xml"; then
      # Debian's aapt2 doesn't know <macro>: inline each @macro/NAME and drop the definitions.
      perl -ne 'print "$1\t$2\n" if /<macro name="([^"]+)">([^<]*)<\/macro>/' "$d/res/values/values.xml" > "$d/macros.tsv"
      find "$d/res" -name '*.xml' -print0 | xargs -0 perl -i -ne '
        BEGIN { open F, "<", "'"$d"'/macros.tsv"; while (<F>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
        next if /^\s*<macro name=/; s/\@macro\/([\w.]+)/$m{$1}/g; print'
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f "$Z/$name.zip" ] || aapt2 compile --dir "$d/res" -o "$Z/$name.zip"
    LINK+=(-R "$Z/$name.zip")
    PKGS+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")")
  fi
done
rm -rf "$Z/app.zip" "$T/app.ap_" "$GEN"; mkdir -p "$GEN"
aapt2 compile --dir src/main/res -o "$Z/app.zip"
aapt2 link -o "$T/app.ap_" -I "$T/android-all-link.jar" --manifest src/main/AndroidManifest.xml \
  --java "$GEN" --auto-add-overlay --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  "${LINK[@]}" -R "$Z/app.zip" 2>&1 | grep -v "Unknown chunk type '200'" || true
[ -f "$T/app.ap_" ] && [ -f "$GEN/com/jalreria/android/acquityam/R.java" ]
