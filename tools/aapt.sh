#!/bin/sh
# Run by Maven (generate-sources) once the AARs are copied into target/aar: unpacks each AAR, puts
# its classes.jar's classes into target/classes, and has Debian's aapt make R (for the app and each
# library package) and the resource package target/videopename.ap_ that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
res=""
packages=""
mkdir -p target/classes target/generated-sources/r
for aar in $(find target/aar -name '*.aar' | sort); do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    [ -f "$dir/classes.jar" ] && (cd target/classes && jar xf "$OLDPWD/$dir/classes.jar" && rm -rf META-INF)
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        packages="$packages${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
    --auto-add-overlay --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F target/videopename.ap_
