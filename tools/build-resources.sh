#!/bin/bash
# Build step run by Maven (generate-sources): unpacks each AAR that Maven copied to target/aars
# (classes.jar into target/classes, res/ for aapt), then compiles AndroidManifest.xml and
# src/main/res with Debian's aapt into target/resources.ap_ (the table Robolectric loads) and the
# R classes under target/generated-sources/r.
set -e
cd "$(dirname "$0")/.."
T=target
# Packages whose R class the code uses and that neither the manifest nor an R.java in src/ gives.
EXTRA_PACKAGES=":com.netease.unisdk.gmbridgelib:com.netease.mpay.oversea"
mkdir -p $T/classes $T/aar-res
res_args=()
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  # an older version left in target/aars by an earlier build stays out
  base=$(basename "$aar" .aar)
  [ "$aar" = "$(ls $T/aars/"${base%-*}"-[0-9]*.aar | sort -V | tail -1)" ] || continue
  d=$T/aar-res/$(basename "$aar" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    if [ -d "$d/res" ]; then
      # aapt (v1) rejects <id name="x"/> and the android:lStar attribute (API 31 and later)
      find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g; /android:lStar/d' {} +
    fi
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ ! -f "src/main/java/${pkg//.//}/R.java" ]; then
      EXTRA_PACKAGES="$EXTRA_PACKAGES:$pkg"
    fi
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
extra=()
[ -n "$EXTRA_PACKAGES" ] && extra=(--extra-packages "$(echo "${EXTRA_PACKAGES#:}" | tr ':' '\n' | sort -u | paste -sd:)")
# the play-services "watch-v20" overlay lines are warnings only
aapt package -f -m -M AndroidManifest.xml -S src/main/res "${res_args[@]}" --auto-add-overlay "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/generated-sources/r "${extra[@]}" \
  > $T/aapt.log 2>&1 || { cat $T/aapt.log; exit 1; }
grep -v 'watch-v20' $T/aapt.log || true
# src/ already holds com.netease.eve.en.Manifest
rm -f $T/generated-sources/r/com/netease/eve/en/Manifest.java
