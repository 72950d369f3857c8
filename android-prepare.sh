#!/bin/bash
# Run by exec-maven-plugin in generate-sources:  android-prepare.sh <basedir> <target dir>
# Needs the Debian packages aapt and android-framework-res (build.sh installs them).
# Input: target/aar/main/*.aar and target/aar/test/*.aar copied there by maven-dependency-plugin.
set -euo pipefail
BASE=$1
OUT=$2
shopt -s nullglob
# 0. unzip each AAR into a folder of the same name (without .aar)
for a in "$OUT"/aar/main/*.aar "$OUT"/aar/test/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; unzip -qo "$a" -d "$d"; fi
done
shopt -u nullglob
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-prepare.sh: needs 'apt-get install aapt android-framework-res'" >&2
  exit 1
fi

# 1. classes of the AARs: main ones into target/classes (compile + test class path),
#    test ones (androidx.test:monitor ...) into target/aar-test-classes (surefire additionalClasspathElements)
unjar_all() { # <aar root dir> <dest>
  mkdir -p "$2"
  shopt -s nullglob
  for j in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    unzip -qo "$j" -d "$2"
  done
  shopt -u nullglob
}
[ -d "$OUT/aar/main" ] && unjar_all "$OUT/aar/main" "$OUT/classes"
[ -d "$OUT/aar/test" ] && unjar_all "$OUT/aar/test" "$OUT/aar-test-classes"

# 2. resources: app res first (highest priority), then each AAR's res as overlay;
#    one R.java per AAR package (--extra-packages), same ids as the app's R.
RES_ARGS=(-S "$BASE/src/main/res")
EXTRA=()
shopt -s nullglob
for d in "$OUT"/aar/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "${d%/}/res")
  fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && EXTRA+=("$pkg")
  fi
done
shopt -u nullglob
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

GEN="$OUT/generated-sources/aapt"
rm -rf "$GEN"; mkdir -p "$GEN" "$OUT/android"
EXTRA_ARG=()
if [ ${#EXTRA[@]} -gt 0 ]; then
  EXTRA_ARG=(--extra-packages "$(IFS=:; echo "${EXTRA[*]}")")
fi
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  "${EXTRA_ARG[@]}" \
  -J "$GEN" \
  -F "$OUT/android/resources.ap_"
echo "android-prepare.sh: R.java for ${#EXTRA[@]} library package(s); $(ls "$OUT/android/resources.ap_")"
