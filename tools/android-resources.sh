#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unzips the AARs that maven-dependency-plugin copied,
# puts their classes on the class path, fixes what Debian's aapt v1 rejects in their resources, and
# runs aapt to make R (with the ids pinned in res/values/public.xml) and target/resources.ap_.
set -euo pipefail
T=${1:-target}
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/generated-sources/r" "$T/kotlin-src"

unpack() { # $1 = aar, $2 = classes folder
  local name dir
  name=$(basename "$1" .aar); dir="$T/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    if [ -d "$dir/res" ]; then
      # aapt v1: <id name="x"/> is unknown; declare-styleable android: attrs may not carry a format;
      # material 1.4 refers to ids before they are declared.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g' {} +
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e 's/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr\s+format="[^"]*"\s+(name="android:)/<attr $1/g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
    touch "$dir/.done"
  fi
}

for a in "$T"/aars/main/*.aar; do [ -e "$a" ] && unpack "$a" "$T/classes"; done
for a in "$T"/aars/test/*.aar; do
  [ -e "$a" ] || continue
  [ -e "$T/aars/main/$(basename "$a")" ] && continue
  unpack "$a" "$T/test-classes"
done

# The sources in the build, linked into one tree that javac and kotlinc both compile: every .kt under
# src/main/java not listed in tools/kotlin-excludes.txt, and every .java but the pieces of the PayU
# and Cashfree SDKs (README). Those are left out here, not by compiler excludes, which would also
# leave out the stand-ins of those packages in stubs/android.
rm -rf "$T/kotlin-src"; mkdir -p "$T/kotlin-src"
printf '%s\n' 'com/payu/**' 'com/cashfree/**' > "$T/java-excludes.txt"
(cd src/main/java && find . -name '*.java' -o -name '*.kt') | sed 's|^\./||' | while read -r f; do
  out=0
  if [[ "$f" == *.kt ]]; then list=tools/kotlin-excludes.txt; else list="$T/java-excludes.txt"; fi
  while read -r x; do
    [ -z "$x" ] && continue
    case "$x" in *'/**') [[ "$f" == "${x%\*\*}"* ]] && out=1 ;; *) [ "$f" = "$x" ] && out=1 ;; esac
    [ $out = 1 ] && break
  done < "$list"
  if [ $out = 0 ]; then
    mkdir -p "$T/kotlin-src/$(dirname "$f")"; ln "src/main/java/$f" "$T/kotlin-src/$f"
  fi
done

# aapt: the app's res first (it wins), then each library's res; an R class for each library package.
stamp="$T/generated-sources/r/.stamp"
if [ -f "$stamp" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$T/aar" -newer "$stamp" -print -quit)" ]; then
  exit 0
fi
args=(); pkgs=()
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -e 's/<!--.*-->//' "$d/AndroidManifest.xml" | tr '\n' ' ' | grep -o '<manifest[^>]*' | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# com.lordafen.scandata (in-tree helper classes) reads the app's resources through its own R.
extra=$(printf '%s\n' "${pkgs[@]}" com.lordafen.scandata | sort -u | paste -sd: -)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${args[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$T/generated-sources/r" -F "$T/resources.ap_"
touch "$stamp"
