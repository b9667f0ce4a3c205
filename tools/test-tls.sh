#!/bin/bash
# self-signed cert for the game server's host names (server keystore) + a truststore holding it
set -euo pipefail
D=$1; mkdir -p "$D"; cd "$D"
[ -f truststore.p12 ] && exit 0
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend.example" \
  -ext "SAN=dns:backend.example,dns:games-portal.example,dns:gameserver.example,dns:app-backend.example,dns:app-server.example,dns:localhost,ip:127.0.0.1" -keystore server.p12 -storetype PKCS12 \
  -storepass changeit -keypass changeit -noprompt
keytool -exportcert -alias server -keystore server.p12 -storepass changeit -file server.crt
keytool -importcert -alias server -file server.crt -keystore truststore.p12 -storetype PKCS12 -storepass changeit -noprompt
