#!/usr/bin/env bash
# Build step that Maven runs in generate-sources: unpacks the AARs that copy-dependencies put in
# target/aars (the app's classes into target/classes, the test-only ones into
# target/test-classes), then runs aapt over the app's and the AARs' resources to make R
# (target/generated-sources/r) and the resource apk that Robolectric loads (target/resources.ap_).
set -euo pipefail
framework=$1
cd "$(dirname "$0")/../target"

# Remove what an earlier run unpacked
for dest in classes test-classes; do
    if [ -f "aar-$dest.txt" ]; then
        (cd "$dest" 2>/dev/null && xargs -d '\n' rm -f < "../aar-$dest.txt" 2>/dev/null) || true
    fi
    rm -f "aar-$dest.txt"
done
rm -rf aar generated-sources/r
mkdir -p aar aar-ids/res/values generated-sources/r classes test-classes

unpack() { # $1: folder of AARs, $2: where their classes go
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        # The test scope holds the app's AARs too: they are unpacked once, with the app
        [ "$1" = aars/test ] && [ -e "aars/main/$(basename "$aar")" ] && continue
        dir=aar/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -q -o "$jar" -d "$2"
            unzip -Z1 "$jar" >> "aar-$2.txt"
        done
    done
}
unpack aars/main classes
unpack aars/test test-classes

# Each AAR with resources gets its R through --extra-packages
res=()
packages=()
for dir in aar/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# The AARs' layouts name ids forward (@id/...), which this aapt accepts only when declared
{
    echo '<resources>'
    cat aar/*/R.txt | awk '$2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' | sort -u
    echo '</resources>'
} > aar-ids/res/values/ids.xml

aapt package -f -m --auto-add-overlay \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res -S aar-ids/res "${res[@]}" \
    -I "$framework" -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F resources.ap_
