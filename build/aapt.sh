#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes onto the class paths, res/ into the aapt run)
# and makes the resource package that Robolectric loads and the R classes, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=(-S src/main/res)
packages=mobi.ixlarel.roadex:mobi.ixlarel.roadex.module:mobi.ixlarel.library.core:mobi.ixlarel.library.map:mobi.ixlarel.library.location:mobi.ixlarel.library.speech
for aar in $T/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 reads only the long form of an id item
        { grep -rlZ '<id name=' "$dir/res" 2>/dev/null || true; } | xargs -0r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
        case $(basename "$dir") in monitor-*|espresso-*) out=$T/test-classes ;; *) out=$T/classes ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
        done
    fi
    [ -d "$dir/res" ] || continue
    res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case $pkg in ""|androidx.cardview|androidx.test*) ;; *) packages+=":$pkg" ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J $T/generated-sources/r -F $T/resources.ap_
