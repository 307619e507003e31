/*
 * Turns one entry, made of a Base64 certificate and a key id, into a RemoteSignatureKey. Lombok
 * @Data supplies the accessors, equals and hashCode.
 */
package de.zenlatro.bea.fernsignatur.remotekeys;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import lombok.Data;

/**
 * One entry of the KeyManager's certificate list: the Base64 DER certificate and the key id.
 */
@Data
public class RemoteSignatureKeyJson {

	String certificate;

	String keyId;

	public RemoteSignatureKey toRemoteSignatureKey() {
		try {
			final var factory = CertificateFactory.getInstance("X.509");
			// Bad Base64 raises IllegalArgumentException unwrapped; a bad certificate becomes
			// IllegalStateException naming the key id.
			final var cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(certificate)));
			return new RemoteSignatureKey(cert, keyId);
		} catch (CertificateException e) {
			throw new IllegalStateException("invalid certificate of remote key " + keyId, e);
		}
	}
}
