#!/bin/sh
# Starts TEA2M in MicroEmulator's window, the phone it runs on here.
#   ./start.sh                    TEA2M's main menu
#   ./start.sh c:/other/My.thm    the phone's file manager hands TEA2M that theme to edit (JSR-211 stand-in)
# JAVA_OPTS goes to Java, e.g. the update server stand-in's proxy settings:
#   JAVA_OPTS="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080" ./start.sh
# The phone's memory is $HOME/.microemulator/filesystem: its folders c: and e: are the roots c:/ and e:/.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
FS="$HOME/.microemulator/filesystem"
mkdir -p "$FS/c:/other" "$FS/e:"
M="$HOME/.m2/repository/org/microemu"
CP="$M/microemulator/2.0.4/microemulator-2.0.4.jar:$M/microemu-jsr-75/2.0.4/microemu-jsr-75-2.0.4.jar:target/TEA2M-phone.jar"
exec java $JAVA_OPTS -Dmicroedition.chapi.version=1.0 ${1:+-Dfilemanager.open="$1"} -cp "$CP" org.microemu.app.Main \
  --device javax.microedition.lcdui.ItemMenuDevice --impl org.microemu.cldc.file.FileSystem --impl javax.microedition.content.FileManager \
  --impl phone.XmlApi --appclasspath target/TEA2M.jar --propertiesjad target/TEA2M.jad nortalin.TEA2M
