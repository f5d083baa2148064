#!/usr/bin/env bash
# Starts the app's console: MainActivity under Robolectric, fed `Service action [JSON args]` lines on standard input.
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/classpath.txt ] || mvn -q -B -DskipTests test-compile
export PATH="$PWD/stubs/bin:$PATH"
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file="$PWD/target/hosts" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" net.velberio.myCicero.Console
