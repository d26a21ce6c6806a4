#!/bin/bash
# Builds the Android resources: aapt makes R (target/generated-sources/r) and target/resources.ap_ for
# Robolectric, keeping the resource ids of the first commit's R.java; builds the native DLNA stand-in into a
# raw resource; writes the hosts file that maps the code's host names to the stand-in servers ($1).
set -e
cd "$(dirname "$0")/.."
HOST=${1:-127.0.0.1}
T=${TARGET:-$PWD/target}
AAR=${AAR_DIR:-$T/aar}
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/gen-res

rm -rf "$GEN" "$T/r1" "$T/menudrawer"
mkdir -p "$GEN/values" "$T/r1" "$T/generated-sources/r" "$T/classes/com/android/tools" "$T/menudrawer" "$T/monitor"

# AAR classes: menudrawer into the app's classes, androidx.test monitor for the tests
unzip -q -o "$AAR/menudrawer-3.0.4.aar" -d "$T/menudrawer"
unzip -q -o "$T/menudrawer/classes.jar" -x 'META-INF/*' -d "$T/classes"
unzip -q -o "$AAR/monitor-1.8.0.aar" classes.jar -d "$T/monitor"

# the native UPnP stand-in, zipped as the raw resource libupnp_jni
if [ -f stubs/dlna/build.sh ]; then
	bash stubs/dlna/build.sh "$GEN"
fi

SRC="-S src/main/res -S $GEN -S $T/menudrawer/res"
AAPT="aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -I $FW"

# pass 1: which resources exist
$AAPT $SRC -m -J "$T/r1" --output-text-symbols "$T/r1"

# public ids from the first commit's R.java for the resources that exist
python3 - "$T/r1/R.txt" src/main/java/com/rennevik/client/R.java "$GEN/values" src/main/res "$T/menudrawer/res" <<'EOF'
import re, sys, os, glob
rtxt, rjava, out, *resdirs = sys.argv[1:]
have = set()
for line in open(rtxt):
	p = line.split()
	if p[0] == 'int' and p[1] != 'styleable':
		have.add((p[1], p[2]))
ids = {}
typ = None
for line in open(rjava, encoding='utf-8'):
	m = re.search(r'class (\w+) \{', line)
	if m:
		typ = m.group(1)
	m = re.search(r'static final int (\w+) = (\d+);', line)
	if m and typ != 'styleable':
		ids[(typ, m.group(1))] = int(m.group(2))
# real names of styles (R mangles '.' to '_')
real = {}
for d in resdirs:
	for f in glob.glob(os.path.join(d, 'values*', '*.xml')):
		for n in re.findall(r'<style\s+name="([^"]+)"', open(f, encoding='utf-8').read()):
			real[('style', n.replace('.', '_'))] = n
pub = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
idx = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for (t, n), v in sorted(ids.items()):
	if (t, n) in have:
		pub.append('\t<public type="%s" name="%s" id="0x%08x"/>' % (t, real.get((t, n), n), v))
		if t == 'id':
			idx.append('\t<item type="id" name="%s"/>' % n)
open(os.path.join(out, 'public.xml'), 'w').write('\n'.join(pub + ['</resources>']) + '\n')
open(os.path.join(out, 'ids.xml'), 'w').write('\n'.join(idx + ['</resources>']) + '\n')
EOF

# pass 2: R with the pinned ids, and the resource package Robolectric reads
rm -rf "$T/generated-sources/r"/*
$AAPT $SRC -m -J "$T/generated-sources/r" --extra-packages net.simonvt.menudrawer:io.vov.vitamio -F "$T/resources.ap_"

cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
EOF

# the code's host names -> the stand-in servers
if [ -f stubs/server/hosts ]; then
	sed "s/\${stub.host}/$HOST/g" stubs/server/hosts > "$T/hosts"
else
	: > "$T/hosts"
fi
