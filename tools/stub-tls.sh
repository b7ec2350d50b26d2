#!/usr/bin/env bash
# Makes the TLS key of the API stand-in (stubs/server) for this machine, and a trust store holding its
# certificate, which the tests' and the start's JVM trust (javax.net.ssl.trustStore). Kept under target/.
set -euo pipefail
dir="${1:-target/stub-tls}"
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
  -keystore "$dir/server.p12" -storepass changeit -dname CN=localhost -ext san=dns:localhost,ip:127.0.0.1 >/dev/null 2>&1
keytool -exportcert -alias stub -keystore "$dir/server.p12" -storepass changeit -file "$dir/stub.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$dir/stub.cer" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass changeit >/dev/null 2>&1
echo "stub-tls: $dir/server.p12, $dir/truststore.p12"
