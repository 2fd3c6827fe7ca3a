#!/usr/bin/env bash
# Starts the mail server stand-in (stubs/MailServer.java) with the demo users and mails on port 8025,
# then the MIDlet in MicroEmulator with emailapp.jad, whose MailServer-URL points at that server.
# Arguments go to MicroEmulator, e.g. ./run.sh --rms file
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests process-classes
java stubs/MailServer.java 8025 stubs/mail-data.txt &
server=$!
trap 'kill $server' EXIT
sleep 2
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main --appclassloader system "$@" \
	emailapp.app.MailAccount --propertiesjad emailapp.jad
