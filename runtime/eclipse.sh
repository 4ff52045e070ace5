#!/usr/bin/env bash
# Starts the Eclipse 4.31 runtime that `mvn -B install` assembled in runtime/target, with the
# plug-in com.renretro.batch (and its test fragment) installed.
#   eclipse.sh ide  WORKSPACE              the IDE
#   eclipse.sh app  WORKSPACE ARGUMENTS..  the plug-in's headless application
#   eclipse.sh test WORKSPACE              the plug-in's tests; fails unless every test passed
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
mode=${1:?usage: eclipse.sh ide|app|test WORKSPACE [ARGUMENTS]}
workspace=$(mkdir -p "${2:?workspace folder}" && cd "$2" && pwd)
shift 2
launcher=$(ls "$here"/target/bundles/org.eclipse.equinox.launcher-*.jar 2>/dev/null | head -1)
[ -n "$launcher" ] || { echo "runtime not built: run 'mvn -B install -DskipTests' first" >&2; exit 1; }
if [ -z "${DISPLAY:-}" ]; then
  command -v xvfb-run >/dev/null || { echo "no DISPLAY and no xvfb-run" >&2; exit 1; }
  exec xvfb-run -a "$here/eclipse.sh" "$mode" "$workspace" "$@"
fi
export NO_AT_BRIDGE=1
run() { java -jar "$launcher" -configuration "$here/target/configuration" -data "$workspace" -clean -consoleLog -nosplash "$@"; }
case "$mode" in
  ide)  run -application org.eclipse.ui.ide.workbench ;;
  app)  run -application com.renretro.batch.application "$@" ;;
  test)
    out=$(mktemp)
    run -application com.renretro.batch.tests 2>&1 | tee "$out"
    grep -qE '^[0-9]+ passed, 0 failed$' "$out" ;;
  *) echo "unknown mode $mode" >&2; exit 2 ;;
esac
