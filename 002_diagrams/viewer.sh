#!/usr/bin/env bash
# Serves the viewer that `mvn -B install` compiled into target/war, on 127.0.0.1.
#   viewer.sh [DATA_FOLDER [PORT]]   (defaults: the example folder beside this script, 8888)
# The data folder holds configuration.xml, model/NAME.xml, diagram/NAME.ajsv and icon/NAME.xml;
# open the printed address with ?diagram=NAME.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
[ -d "$here/target/war/diagrams" ] || { echo "viewer not built: run 'mvn -B install -DskipTests' first" >&2; exit 1; }
data=$(cd "${1:-$here/example}" && pwd)
exec java -Drenretro.uploadThis.dir="$data" -Drenretro.viewer.port="${2:-8888}" \
  -cp "$here/target/classes:$here/target/lib/*" com.renretro.viewer.diagrams.server.ViewerServer "$here/target/war"
