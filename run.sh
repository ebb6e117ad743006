#!/bin/sh
set -e
D=$(cd "$(dirname "$0")" && pwd)
T=$D/target
R=$HOME/.m2/repository
RHINO=$R/org/mozilla/rhino/1.7.15/rhino-1.7.15.jar
[ -f "$RHINO" ] || (cd / && mvn -q -B dependency:get -Dartifact=org.mozilla:rhino:1.7.15)
if [ "$1" = server ]; then
	exec java -cp "$RHINO" "$D/stubs/DpStubServer.java" "$2"
fi
[ -n "$DISPLAY" ] || exec xvfb-run -a "$0" "$@"
mkdir -p "$T"
# eclipse.pins: "groupId:artifactId-prefix", then "artifactId-rest version" lines
awk -F '[: ]' '/:/ { g = $1; p = $2; next }
	{ d = d "<dependency><groupId>" g "</groupId><artifactId>" p $1 "</artifactId><version>" $2 "</version></dependency>" }
	END { print "<project><modelVersion>4.0.0</modelVersion><groupId>debetplus</groupId><artifactId>pins</artifactId><version>1</version><packaging>pom</packaging><dependencyManagement><dependencies>" d "</dependencies></dependencyManagement><dependencies>" d "</dependencies></project>" }' "$D/eclipse.pins" > "$T/pins.xml"
rm -rf "$T/plugins" "$T/batik" "$T/config"
mvn -q -B -f "$D/pom.xml" -Dosgi.platform=gtk.linux.$(uname -m) test-compile dependency:copy-dependencies -DincludeScope=compile -DoutputDirectory="$T/plugins"
# Jars that are no bundles (batik and its needs) make the bundle org.apache.batik.css
B=reference:file:$T/batik/,reference:file:$T/classes/
for j in "$T"/plugins/*.jar; do
	case $j in
	*/org.eclipse.osgi-[0-9]*) continue ;;
	*/org.apache.felix.scr-*|*/org.eclipse.equinox.common-*|*/org.eclipse.core.runtime-*|*/org.eclipse.equinox.event-*) s=@2:start ;;
	*) s= ;;
	esac
	if unzip -p "$j" META-INF/MANIFEST.MF | grep -q Bundle-SymbolicName; then B=$B,reference:file:$j$s; else unzip -qo "$j" -x 'META-INF/*' -d "$T/batik" || true; fi
done
mkdir -p "$T/batik/META-INF" "$T/config"
printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.17\nDynamicImport-Package: *\nExport-Package: %s\n' \
	"$(cd "$T/batik" && find . -name '*.class' | sed 's|^\./||; s|/[^/]*$|;version=1.17|; s|/|.|g' | sort -u | paste -sd,)" > "$T/batik/META-INF/MANIFEST.MF"
W=$2
if [ "$1" = test ]; then
	B=$B,reference:file:$T/test-classes/
	W=$T/workspace
	rm -rf "$W"
fi
printf 'osgi.bundles=%s\neclipse.application=org.eclipse.ui.ide.workbench\nosgi.parentClassloader=app\norg.osgi.framework.bootdelegation=org.junit,org.junit.*\n' "$B" > "$T/config/config.ini"
exec java -Dosgi.framework="file:$T/plugins/org.eclipse.osgi-3.22.0.jar" -Ddp.server="java -cp $RHINO $D/stubs/DpStubServer.java" -cp "$T/plugins/org.eclipse.equinox.launcher-1.6.900.jar:$R/junit/junit/4.13.2/*:$R/org/hamcrest/hamcrest-core/1.3/*" \
	org.eclipse.equinox.launcher.Main -clean -configuration "$T/config" -data "$W" -consoleLog
