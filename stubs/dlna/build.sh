#!/bin/sh
# Builds the native DLNA stand-in (upnp_jni.c, see its top comment) for this machine and packs it
# as the raw resource the app unzips: <outdir>/raw/libupnp_jni.zip (aapt name: libupnp_jni)
# holding libupnp_jni.so at the zip's root.
# Usage: build.sh OUTDIR
set -e
[ -n "$1" ] || { echo "usage: $0 OUTDIR" >&2; exit 2; }
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1/raw"
out=$(cd "$1" && pwd)
inc=
for d in "$JAVA_HOME/include" /usr/lib/jvm/java-17-openjdk-*/include /usr/lib/jvm/*/include; do
	if [ -f "$d/jni.h" ]; then inc=$d; break; fi
done
[ -n "$inc" ] || { echo "jni.h not found (set JAVA_HOME)" >&2; exit 1; }
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
gcc -shared -fPIC -O2 -pthread -Wall -I"$inc" -I"$inc/linux" -o "$tmp/libupnp_jni.so" "$here/upnp_jni.c"
rm -f "$out/raw/libupnp_jni.zip"
(cd "$tmp" && python3 -m zipfile -c "$out/raw/libupnp_jni.zip" libupnp_jni.so)
