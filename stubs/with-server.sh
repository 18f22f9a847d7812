#!/usr/bin/env bash
# Runs a command with the stand-in server (stubs/server/StandInServer.java) up on 127.0.0.1:80.
set -u
cd "$(dirname "$0")/.."
mkdir -p target
java stubs/server/StandInServer.java > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 1 100); do
	(exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && break
	sleep 0.2
done
"$@"
