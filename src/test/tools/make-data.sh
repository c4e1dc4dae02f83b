#!/usr/bin/env bash
# Makes the test certificates and keys under src/test/resources once; the files are committed.
# Run from the project root after `mvn -B -q compile`: bash src/test/tools/make-data.sh
set -euo pipefail
out=src/test/resources
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
cp="target/classes:$HOME/.m2/repository/org/bouncycastle/bcprov-jdk18on/1.87/bcprov-jdk18on-1.87.jar"

openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 7300 -utf8 -keyout "$tmp/ca.key" -out "$tmp/ca.pem" \
	-subj "/C=KR/O=yessign/OU=AccreditedCA/CN=yessignCA Test"
openssl x509 -in "$tmp/ca.pem" -outform DER -out "$tmp/ca.der"
openssl pkcs8 -topk8 -nocrypt -in "$tmp/ca.key" -outform DER -out "$tmp/ca.p8"

# folder bits serial subject: RSA key, 20-byte VID random, VID = SHA1(SHA1(idn || random)), certificate
rsa_user() {
	mkdir -p "$out/$1"
	openssl genrsa -out "$tmp/$1.pem" "$2"
	openssl rsa -in "$tmp/$1.pem" -traditional -outform DER -out "$tmp/$1.der"
	openssl rand -out "$tmp/$1.rand" 20
	vid=$( (printf 8001011234567; cat "$tmp/$1.rand") | openssl sha1 -binary | openssl sha1 -binary | xxd -p)
	cat > "$tmp/ext.cnf" <<CNF
[user]
keyUsage = critical, digitalSignature, nonRepudiation
certificatePolicies = @pol
subjectAltName = otherName:1.2.410.200004.10.1.1;SEQUENCE:idn
authorityKeyIdentifier = keyid
subjectKeyIdentifier = hash
crlDistributionPoints = URI:http://ds.yessign.test/crl/dp1.crl
[pol]
policyIdentifier = 1.2.410.200005.1.1.1
CPS.1 = "http://www.yessign.test/cps.htm"
[idn]
realName = UTF8:test user
vid = SEQUENCE:vid
[vid]
hashAlg = EXPLICIT:0,SEQUENCE:sha1
virtualID = EXPLICIT:1,FORMAT:HEX,OCTETSTRING:$vid
[sha1]
algorithm = OID:1.3.14.3.2.26
CNF
	openssl req -new -key "$tmp/$1.pem" -utf8 -subj "$4" -out "$tmp/$1.csr"
	openssl x509 -req -in "$tmp/$1.csr" -CA "$tmp/ca.pem" -CAkey "$tmp/ca.key" -set_serial "$3" -days 3650 -sha256 \
		-extfile "$tmp/ext.cnf" -extensions user -outform DER -out "$out/$1/signCert.der"
}
rsa_user user2048 2048 4097 "/C=KR/O=yessign/OU=personal4IB/OU=KBstar/CN=홍길동()0012345678901234"
rsa_user server1024 1024 4098 "/C=KR/O=yessign/OU=server/CN=xc.server.test"
rsa_user hsauser 1024 4099 "/C=KR/O=yessign/OU=personal4IB/OU=HSABank/CN=이영희()0098765432101234"

java -cp "$cp" src/test/tools/MakeData.java "$tmp" "$out"
