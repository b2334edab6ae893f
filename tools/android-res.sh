#!/bin/bash
# Android build step for Maven (run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin:build-classpath has listed every AAR dependency in target/aars.txt).
#
#  1. unpacks each AAR to target/aar/<group.artifact-version>/
#  2. puts the AARs' classes.jar + libs/*.jar contents into target/classes, so that
#     kotlinc, javac and surefire see them (Maven never puts an .aar on a class path)
#  3. compiles src/main/res + every AAR's res/ with Debian's aapt (v1) against
#     framework-res.apk into R.java (app package + extra packages) and resources.ap_
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources)
#
#  0. copies src/main/java minus build-exclude.txt to target/generated-sources/main
#
# usage: android-res.sh <basedir> <build dir> <extra R packages, ':'-separated>
set -euo pipefail

BASE=$1
OUT=$2
EXTRA_PKGS=${3:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST=$BASE/src/main/AndroidManifest.xml
AAR_LIST=$OUT/aars.txt
AAR=$OUT/aar
RES=$OUT/res-app
RDIR=$OUT/generated-sources/r
APK=$OUT/aapt/resources.ap_

for tool in aapt unzip perl; do
  command -v $tool >/dev/null || { echo "android-res.sh: '$tool' missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

# Make a res/ folder acceptable to aapt v1 + API 29 framework-res:
#  - drop -v30+ qualifier folders (they reference framework symbols newer than API 29;
#    the unversioned resources are used instead, also under Robolectric's SDK 35)
#  - rewrite aapt2-only syntax that AGP puts into AAR values files
fix_res() {
  find "$1" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
    s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;                 # <id> tag
    s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g;           # format= on a framework attr
    s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g;  # API 31 attr (core >= 1.7);
                                        # same R.styleable field name (ColorStateListItem_android_lStar)
    s#<dimen name="([^"]+)">(-?[0-9.]+%p?)</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g;
  '
}

# 0. sources: src/main/java minus the files listed in build-exclude.txt (one path a line,
#    relative to src/main/java; '#' starts a comment) -> target/generated-sources/main
SRC=$OUT/generated-sources/main
rm -rf "$SRC"; mkdir -p "$SRC"
cp -r "$BASE/src/main/java/." "$SRC/"
if [ -f "$BASE/build-exclude.txt" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/build-exclude.txt" | grep -v '^$' | while read -r f; do rm -f "$SRC/$f"; done
fi

# 1. unpack AARs (only new or changed ones)
mkdir -p "$AAR"
shopt -s nullglob
declare -A keep=()
IFS=: read -r -a aar_files < "$AAR_LIST" || true   # the file has no trailing newline
for f in "${aar_files[@]}"; do
  # <repo>/a/b/<artifact>/<version>/<artifact>-<version>.aar -> a.b.<artifact>-<version>
  g=$(dirname "$(dirname "$(dirname "$f")")"); n=$(basename "$(dirname "$g")").$(basename "$g").$(basename "$f" .aar)
  d=$AAR/$n; keep[$n]=1
  if [ ! -f "$d/.stamp" ] || [ "$f" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    [ -d "$d/res" ] && fix_res "$d/res"
    touch "$d/.stamp"
  fi
done
for d in "$AAR"/*/; do n=$(basename "$d"); [ -n "${keep[$n]:-}" ] || rm -rf "$d"; done

# 2. AAR classes -> target/classes
mkdir -p "$OUT/classes"
for j in "$AAR"/*/classes.jar "$AAR"/*/libs/*.jar; do
  unzip -qo "$j" -d "$OUT/classes"
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF"

# 3. resources
#   aapt v1 knows no "navigation" type: compile res/navigation/*.xml as res/xml/*.xml
#   (@navigation/ -> @xml/; an R.navigation class is added to R.java below)
rm -rf "$RES"; mkdir -p "$RES"
cp -r "$BASE/src/main/res/." "$RES/"
if [ -d "$RES/navigation" ]; then
  mkdir -p "$RES/xml"; mv "$RES"/navigation/*.xml "$RES/xml/"; rmdir "$RES/navigation"
fi
find "$RES" -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's#\@navigation/#\@xml/#g'
fix_res "$RES"
#   aapt v1 rejects a reference @id/x that comes before the @+id/x that defines it (aapt2 allows
#   it): declare every @+id of the app and of the AARs up front, minus ids the app already declares.
declared=$(grep -rhoE '<item[^>]*type="id"[^>]*name="[^"]+"|<item[^>]*name="[^"]+"[^>]*type="id"' "$RES"/values* 2>/dev/null \
           | grep -oE 'name="[^"]+"' | sed -E 's/name="([^"]+)"/\1/' | sort -u || true)
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$RES" "$AAR"/*/res 2>/dev/null | sed 's#@+id/##' | sort -u \
    | comm -23 - <(printf '%s\n' "$declared") | sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'
} > "$RES/values/zz_predeclared_ids.xml"

#   every AAR package that has resources gets an R class too
pkgs=$EXTRA_PKGS
sargs=()
for d in "$AAR"/*/; do
  [ -d "$d/res" ] && sargs+=(-S "${d}res")
  if [ -s "$d/R.txt" ]; then
    p=$(grep -oE '\spackage="[^"]+"' "$d/AndroidManifest.xml" | head -1 | sed -E 's/.*package="([^"]+)"/\1/')
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
pkgs=$(echo "$pkgs" | tr ':' '\n' | grep -v '^$' | sort -u | paste -sd: -)
aargs=()
[ -d "$BASE/src/main/assets" ] && aargs+=(-A "$BASE/src/main/assets")

rm -rf "$RDIR"; mkdir -p "$RDIR" "$(dirname "$APK")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" -J "$RDIR" -F "$APK" \
  --extra-packages "$pkgs" \
  "${aargs[@]}" -S "$RES" "${sargs[@]}"

#   drop aapt's javadoc (80% of the size) and add R.navigation = the ids of R.xml (nav graphs
#   were compiled as xml resources)
find "$RDIR" -name R.java -print0 | xargs -0 perl -0pi -e \
  's{/\*\*.*?\*/\s*}{}gs; s/(public static final class xml \{([^}]*)\})/$1\n    public static final class navigation {$2}/s'

# 4. Robolectric: where the compiled resources are (what AGP writes for unit tests)
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$(grep -oE '\spackage="[^"]+"' "$MANIFEST" | head -1 | sed -E 's/.*package="([^"]+)"/\1/')
EOF
echo "android-res.sh: $(ls "$AAR" | wc -l) AARs, R packages: $pkgs"
