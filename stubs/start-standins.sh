#!/usr/bin/env bash
# Starts the host stand-ins in the background (see README, "Stand-ins"): builds once, then each section lays out
# its data in the data folder target/standin and starts its server there, writing <name>.pid and <name>.log.
# Stop one with: kill $(cat target/standin/<name>.pid)
set -euo pipefail
cd "$(dirname "$0")/.."
DATA=target/standin
mkdir -p "$DATA/config"
mvn -B -q -DskipTests package
mvn -B -q dependency:build-classpath -Dmdep.outputFile="$DATA/classpath.txt"
CP="target/classes:$(cat "$DATA/classpath.txt")"

# --- signature service (standin.signatur): the installation folder that LocalConfig points at
# (PROCILON_INSTALLATION_DIR in $DATA/config/local.properties), then the service jar as its own process on
# http://127.0.0.1:10000. The program's SignatureLauncher starts the same jar itself when it is not running.
SIG_JAR=OperationsService-1.24.1-1-jar-with-dependencies.jar
java -Dstandin.data="$DATA" -cp "$CP" standin.signatur.Installation "$DATA/procilon" "target/$SIG_JAR" "$DATA/config"
(cd "$DATA/procilon" && exec java -Dprocilon.psf.config=SecureFramework/Operations.xml \
	-Djava.util.logging.config.file=SecureFramework/logging.properties -jar "$SIG_JAR" >../signatur.log 2>&1) &
echo $! >"$DATA/signatur.pid"
echo "signature service: http://127.0.0.1:10000 (pid $(cat "$DATA/signatur.pid"), log $DATA/signatur.log)"

# --- beA server (standin.bea): SOAP port and CRAM endpoint over HTTPS on 127.0.0.1:443 (run as root) for
# ksw.bea-brak.de and schulung-ksw.bea-brak.de. Postboxes from stubs/data/bea.json; the users' software tokens
# ($DATA/bea/token-<userName>.p12, password: tokenPassword in the data file), the postbox keys and the TLS key
# store go to $DATA/bea. It is ready when its log says "beA stand-in:".
java -Dstandin.data="$DATA" -cp "$CP" standin.bea.BeaStandin >"$DATA/bea.log" 2>&1 &
echo $! >"$DATA/bea.pid"
echo "beA server: https://ksw.bea-brak.de (pid $(cat "$DATA/bea.pid"), log $DATA/bea.log, tokens in $DATA/bea)"

# --- remote signature (standin.fernsignatur): the IdP login.bnotk.de and the KeyManager eid.bnotk.de over HTTPS on
# 127.0.0.2:443 (run as root). Its data ($DATA/fernsignatur: the IdP's token key idp.p12 and the remote key
# remote-keys.p12) is made on the first start; the signature service above reads it from there (Operations.xml
# <remoteSignature data=.../>). It is ready when its log says "remote signature stand-in:". The end-to-end sample:
#   java -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=$DATA/truststore.jks \
#     -Djavax.net.ssl.trustStorePassword=changeit -cp "$CP" de.zenlatro.bea.fernsignatur.RemoteSignatureSakSample
java -Dstandin.data="$DATA" -cp "$CP" standin.fernsignatur.RemoteSignatureStandin >"$DATA/fernsignatur.log" 2>&1 &
echo $! >"$DATA/fernsignatur.pid"
echo "remote signature: https://login.bnotk.de, https://eid.bnotk.de (pid $(cat "$DATA/fernsignatur.pid"), log $DATA/fernsignatur.log)"
