#!/usr/bin/env bash
# Starts the stand-in trade host, runs Example.java against the built library, stops the host.
set -e
cd "$(dirname "$0")/.."
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java stubs/TradeHost.java 9701 9702 &
trap "kill $!" EXIT
for i in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/9701) 2>/dev/null && break || sleep 0.2; done
java -cp "target/classes:$(cat target/classpath.txt)" examples/Example.java
