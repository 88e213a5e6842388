#!/usr/bin/env bash
# Starts the program: the backend stand-in on 127.0.0.1 and the app's launcher Activity in the
# host stand-in (Robolectric), which plays the steps of an optional script and writes PNG screens.
# Usage: bash start.sh [script]    (no script: the start screen goes to start.png)
set -euo pipefail
cd "$(dirname "$0")"
PORT=${ONISPLUS_PORT:-8088}
script=${1:+$(realpath "$1")}
mvn -B -q -f stubs/backend/pom.xml package
mkdir -p target
java -jar stubs/backend/target/backend.jar $PORT > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend' EXIT
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
    -Dhost.args="-Donisplus.server=http://127.0.0.1:$PORT -Donisplus.script=$script" \
    -Dsurefire.useFile=false | grep -v '^\[' || true
