#!/usr/bin/env bash
# bash run.sh test   builds the app and runs its tests against the stand-in server in stubs/server
# bash run.sh start  starts the stand-in server and runs Splash under Robolectric to the first screen
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
(cd stubs/server && npm ci --silent --no-audit --no-fund)
case "${1:-test}" in
  test) mvn -B test ;;
  start) mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: bash run.sh [test|start]" >&2; exit 2 ;;
esac
