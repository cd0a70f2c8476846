#!/usr/bin/env bash
# Builds the toolkit, starts an in-memory LDAP server on 127.0.0.1 loaded with
# example/directory.ldif, runs example/DirectoryExample.java against it and stops the server.
# Exit status: the example JVM's (1 today: the toolkit's expiry banner).
set -e
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests package
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/example-classpath.txt
CP="target/classes:$(cat target/example-classpath.txt)"
PORT_FILE=target/example-ldap-port
rm -f "$PORT_FILE"
java -cp "$CP" example/DirectoryServer.java example/directory.ldif "$PORT_FILE" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
for i in $(seq 1 150); do [ -s "$PORT_FILE" ] && break; sleep 0.2; done
[ -s "$PORT_FILE" ] || { echo "the directory server did not start" >&2; exit 2; }
set +e
java -cp "$CP" example/DirectoryExample.java 127.0.0.1 "$(cat "$PORT_FILE")" "cn=Test Server,o=Telrenor" "cn=Telrenor Test CA,o=Telrenor"
exit $?
