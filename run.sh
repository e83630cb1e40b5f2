#!/bin/sh
# Starts the program in a working folder, after `mvn -B package` (or verify) has built it.
#   ./run.sh [WORKDIR] [-v [FILE]]
# WORKDIR (default: ./work) gets config.xml and logging.properties if it has none, and the
# plug-in packages of the build in plugins/; the program creates its settings, data folder and
# database there at the first start. On a machine without a display: xvfb-run -a ./run.sh
# ELVERA_TARGET names the build folder (default: target), JAVA_OPTS adds JVM options.
set -e
ROOT=$(cd "$(dirname "$0")" && pwd)
TARGET=${ELVERA_TARGET:-target}
WORK=$ROOT/work
case "$1" in
  ''|-*) ;;
  *) WORK=$1; shift ;;
esac
BUILD=$ROOT/001_elvera/$TARGET
if [ ! -f "$BUILD/elvera-1.0.0.jar" ]; then
  echo "$BUILD/elvera-1.0.0.jar is missing: run mvn -B package first" >&2
  exit 1
fi
mkdir -p "$WORK/plugins"
WORK=$(cd "$WORK" && pwd)
for f in config.xml logging.properties; do
  [ -f "$WORK/$f" ] || cp "$ROOT/001_elvera/src/main/config/$f" "$WORK/"
done
if [ -d "$ROOT/$TARGET/plugins" ]; then
  cp -R "$ROOT/$TARGET/plugins/." "$WORK/plugins/"
fi
cd "$WORK"
exec java -Xmx2g -Djava.util.logging.config.file=logging.properties $JAVA_OPTS \
  -cp "$BUILD/elvera-1.0.0.jar:$BUILD/lib/*" jp.elvera.Subio "$@"
