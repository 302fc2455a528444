#!/usr/bin/env bash
# Android resource + AAR step of the Maven build (exec-maven-plugin, phase generate-sources).
# Runs after maven-clean-plugin has emptied target/aar/*-files and
# maven-dependency-plugin:copy-dependencies has copied every AAR to
#   target/aar/main-files/<groupId>.<artifactId>.aar   (compile/runtime scope)
#   target/aar/test-files/<groupId>.<artifactId>.aar   (test scope only, e.g. androidx.test:monitor)
# and then
#   1. unpacks each AAR to target/aar/{main,test}/<groupId>.<artifactId>/ and puts its
#      classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test);
#   2. runs Debian's aapt2 (compile + link) over every AAR's res + the app's res, producing
#      target/generated-sources/aapt/**/R.java (app package + one slim R per AAR package, from its R.txt)
#      and target/resources.ap_ (binary resources for Robolectric);
#   3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
# Steps 1 and 2 are skipped when nothing they depend on changed (warm builds).
# The AARs that still use android.support.* are first rewritten by the jetifier (tools/Jetify.java).
# Usage: android-resources.sh <basedir> <app-package> <jetifier-classpath>
set -euo pipefail
BASEDIR=$(cd "$1" && pwd)
APP_PACKAGE=$2
JETIFIER_CP=$3
JETIFY="com.wdullaer.materialdatetimepicker com.github.alamkanak.android-week-view com.andkulikov.transitionseverywhere
  com.afollestad.material-dialogs.core me.zhanghai.android.materialprogressbar.library"
T=$BASEDIR/target
RES=$BASEDIR/src/main/res
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT2=${AAPT2:-aapt2}   # Debian package "aapt" ships both aapt and aapt2
command -v "$AAPT2" >/dev/null || { echo "aapt2 not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

unz() { # $1 = zip, $2 = dest dir   (unzip if installed: much faster than one JVM per jar)
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    unzip -qo "$1" -d "$2" -x META-INF/MANIFEST.MF >/dev/null || { rc=$?; [ $rc -eq 1 ] || [ $rc -eq 11 ]; }
  else
    (cd "$2" && jar xf "$1") && rm -f "$2/META-INF/MANIFEST.MF"
  fi
}

mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$RES"

# ---- 1. AARs -------------------------------------------------------------------------
sig=$( (cd "$T/aar" && ls -l --time-style=+ main-files test-files 2>/dev/null) | awk '{print $5, $NF}' | cksum)
if [ "$sig" != "$(cat "$T/aar/.sig" 2>/dev/null)" ] || [ ! -f "$T/classes/.aar-classes" ] || [ ! -f "$T/test-classes/.aar-classes" ]; then
  # the AAR set changed (or first build): start the class dirs afresh so no stale AAR class survives
  rm -rf "$T/classes" "$T/test-classes" "$T/kotlin-classes"
  mkdir -p "$T/classes" "$T/test-classes"
  for scope in main test; do
    rm -rf "$T/aar/$scope"; mkdir -p "$T/aar/$scope"
    if [ $scope = main ]; then dest=$T/classes; else dest=$T/test-classes; fi
    for f in "$T/aar/$scope-files"/*.aar; do
      [ -f "$f" ] || continue
      d=$T/aar/$scope/$(basename "$f" .aar)
      if [[ " $(echo $JETIFY) " == *" $(basename "$f" .aar) "* ]]; then
        java -cp "$JETIFIER_CP" "$BASEDIR/tools/Jetify.java" "$f" "$T/aar/jetified.aar" && f=$T/aar/jetified.aar
      fi
      unz "$f" "$d"
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unz "$j" "$dest"
      done
    done
    touch "$dest/.aar-classes"
  done
  echo "$sig" > "$T/aar/.sig"
  rm -f "$T/resources.ap_"      # force aapt2 below
  echo "AARs unpacked: $(ls "$T/aar/main" | wc -l) main, $(ls "$T/aar/test" | wc -l) test"
fi

# ---- 2. resources ------------------------------------------------------------------------
GEN=$T/generated-sources/aapt
if [ ! -f "$T/resources.ap_" ] || [ ! -d "$GEN" ] || [ "$MANIFEST" -nt "$T/resources.ap_" ] \
   || [ "${BASH_SOURCE[0]}" -nt "$T/resources.ap_" ] || [ "$BASEDIR/pom.xml" -nt "$T/resources.ap_" ] \
   || [ -n "$(find "$RES" -newer "$T/resources.ap_" -print -quit)" ] || [ "$RES" -nt "$T/resources.ap_" ]; then
  res_dirs=()          # AAR res dirs; the app's res goes last so it overrides them
  declare -A rtxt=()   # AAR package -> its R.txt file(s)
  for d in "$T/aar/main"/*/; do
    d=${d%/}
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_dirs+=("$d/res")
    # an AAR needs its own R class when its R.txt is non-empty (AGP's rule)
    if [ -s "$d/R.txt" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && rtxt[$p]="${rtxt[$p]:-} $d/R.txt"
    fi
  done
  # The AARs' assets (e.g. materialdatetimepicker's fonts) go into the APK, as the app's packaging would
  rm -rf "$T/assets"; mkdir -p "$T/assets"
  find "$T/aar/main" -mindepth 2 -maxdepth 2 -name assets -type d -exec cp -r {}/. "$T/assets/" \;
  FLAT=$T/aapt/flat
  rm -rf "$FLAT" "$GEN"; mkdir -p "$FLAT" "$GEN"
  overlays=()
  i=0
  for r in "${res_dirs[@]}" "$RES"; do
    i=$((i+1))
    z=$FLAT/$(printf '%03d' $i)-$(basename "$(dirname "$r")").zip
    "$AAPT2" compile --dir "$r" -o "$z"
    overlays+=(-R "$z")
  done
  "$AAPT2" link -o "$T/resources.ap_" \
    -I "$FRAMEWORK" \
    --manifest "$MANIFEST" \
    --auto-add-overlay --no-version-vectors \
    --java "$GEN" \
    --output-text-symbols "$T/aapt/R.txt" \
    --stable-ids "$BASEDIR/tools/stable-ids.txt" \
    -A "$T/assets" \
    "${overlays[@]}"
  # Each AAR package gets an R class holding only the symbols in its own R.txt, with the
  # final ids from the app's symbol table (what AGP does; far smaller than --extra-packages).
  for p in "${!rtxt[@]}"; do
    out=$GEN/${p//.//}/R.java
    mkdir -p "$(dirname "$out")"
    # shellcheck disable=SC2086
    awk -v pkg="$p" '
      FNR == NR { full[$2 " " $3] = $0; next }
      {
        k = $2 " " $3
        if (k in seen) next
        seen[k] = 1
        t = $2
        if (!(t in body)) order[++nt] = t
        # symbols the final table lacks (dropped by a newer dependency) keep the R.txt placeholder
        n = split((k in full) ? full[k] : $0, f, " ")
        val = f[4]; for (j = 5; j <= n; j++) val = val " " f[j]
        body[t] = body[t] "    public static final " f[1] " " f[3] " = " val ";\n"
      }
      END {
        print "package " pkg ";\n\npublic final class R {"
        for (i = 1; i <= nt; i++) { print "  public static final class " order[i] " {"; printf "%s", body[order[i]]; print "  }" }
        print "}"
      }' "$T/aapt/R.txt" ${rtxt[$p]} > "$out"
  done
  echo "aapt2: $(find "$GEN" -name R.java | wc -l) R.java files ($(cat $(find "$GEN" -name R.java) | wc -l) lines), $T/resources.ap_"
else
  echo "aapt2: resources up to date"
fi

# ---- 3. Robolectric's build-system config (binary resources mode) ---------------------------
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$APP_PACKAGE
PROPS
