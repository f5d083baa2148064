#!/usr/bin/env bash
# Starts the app's console: MainActivity under Robolectric, fed `Service action [JSON args]` lines on standard input.
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/classpath.txt ] || mvn -q -B -DskipTests test-compile
export PATH="$PWD/stubs/bin:$PATH"
# Robolectric's native graphics draw (its library is built for Linux x86_64 only); elsewhere the default graphics
graphics=-Drobolectric.graphicsMode=LEGACY
[ "$(uname -m)" = x86_64 ] && graphics=-Drobolectric.graphicsMode=NATIVE
exec java -Drobolectric.usePreinstrumentedJars=false "$graphics" -Djdk.net.hosts.file="$PWD/target/hosts" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" net.velberio.myCicero.Console
