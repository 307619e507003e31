/*
 * Represents an RSA private key held by a remote signing service. It stores only the client and a
 * key reference, so signing goes through SecureFrameworkSignature. The certificate and modulus are
 * derived from the Base64 certificate carried by the reference.
 */
package de.zenlatro.bea.fernsignatur.auth;

import de.procilon.pronext.secureframework.client.SecureFrameworkClient;
import de.procilon.pronext.secureframework.client.model.KeyObject;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;
import java.util.Base64;
import java.util.function.Function;

import lombok.Data;

/**
 * Lombok generates a constructor for both final fields plus getters, which
 * SecureFrameworkSignature uses to reach the client and the reference.
 */
@Data
public final class SecureFrameworkKey implements PrivateKey, RSAKey {

	private static final long serialVersionUID = 1L;
	private static final CertificateFactory certFactory;

	static {
		try {
			certFactory = CertificateFactory.getInstance("X.509");
		}
		catch (final CertificateException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final SecureFrameworkClient secureFramework;
	private final KeyObject keyRef;

	/**
	 * Parses the certificate anew on each call; bad Base64 fails with IllegalArgumentException, an
	 * unparseable certificate with IllegalStateException.
	 */
	public Certificate certificate() {
		try {
			return certFactory.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(keyRef.getCertificate())));
		}
		catch (final CertificateException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Function<KeyObject, SecureFrameworkKey> forClient(final SecureFrameworkClient secureFramework) {
		return keyObject -> new SecureFrameworkKey(secureFramework, keyObject);
	}

	@Override
	public String getAlgorithm() {
		return "RSA";
	}

	@Override
	public String getFormat() {
		return null;
	}

	@Override
	public byte[] getEncoded() {
		return null;
	}

	@Override
	public BigInteger getModulus() {
		return ((RSAKey) certificate().getPublicKey()).getModulus();
	}

}
