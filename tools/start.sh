#!/usr/bin/env bash
# Starts the app under Robolectric (see README): saves target/screenshots/launch.png, prints the view tree, then reads
# one JSON page message a line from standard input until "quit", and prints what the shell delivers to the pages.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res
fi
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" \
  com.brivavan.mobile.android.nautilus.stubs.LaunchApp target/screenshots/launch.png
