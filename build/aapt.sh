#!/usr/bin/env bash
# Packages src/main/AndroidManifest.xml and src/main/res with Debian's aapt into $1/resources.ap_.
# Every resource keeps the id that the committed R.java gives it: public.xml is derived from R.java here.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$root/target}
rm -rf "$out/res" && mkdir -p "$out/res" && cp -r "$root/src/main/res/." "$out/res/"
python3 "$root/build/public_ids.py" "$root/src/main/java/com/telsario/groundnut/wheatreader/R.java" \
  "$out/res" > "$out/public.xml" && mv "$out/public.xml" "$out/res/values/zz_public.xml"
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -M "$root/src/main/AndroidManifest.xml" -S "$out/res" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
