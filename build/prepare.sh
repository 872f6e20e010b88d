#!/usr/bin/env bash
# Build step that Maven has no plugin for: unpacks the AARs that maven-dependency-plugin copied to
# target/aars (main: support library, Fresco; test: Robolectric's androidx.test parts), puts their
# classes on the class path, and makes R.java and the resource apk with Debian's aapt.
set -euo pipefail
fw=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=(); pkgs=()
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  for a in $t/aars/$kind/*.aar; do
    [ -e "$a" ] || continue
    [ $kind = test ] && [ -e "$t/aars/main/$(basename "$a")" ] && continue
    d=$t/aar/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
      unzip -qo "$a" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        # exit 1: an empty jar; 11: the jar holds nothing but META-INF
        [ ! -e "$j" ] || unzip -qqo "$j" -d $out -x 'META-INF/*' || { rc=$?; [ $rc = 1 ] || [ $rc = 11 ]; }
      done
    fi
    # androidx parts come only with Fresco and re-declare the support library's attributes: their
    # resources stay out (nothing here reads them)
    if [ $kind = main ] && [[ $(basename "$d") != androidx.* ]] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -I "$fw" "${assets[@]}" -S src/main/res "${res[@]}" \
  --custom-package com.dorlelin.model ${extra:+--extra-packages $extra} -F $t/resources.ap_
