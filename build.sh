#!/bin/bash
# One command from a clean checkout: installs Debian's aapt and android-framework-res if missing,
# then builds with Maven and runs the tests (extra arguments go to Maven).
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res
fi
exec mvn -B -ntp test "$@"   # not -q: keeps Surefire's "Tests run:" summary visible
