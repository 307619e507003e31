/*
 * Implements a sign-only JCE signature engine that sends data to the remote signing service
 * instead of signing locally. After engineInitSign with a SecureFrameworkKey, each update buffers
 * its data in memory. engineSign then sends the buffered bytes Base64-encoded, together with the
 * hash algorithm and key reference, to the key's client and returns the signature bytes. The hash
 * algorithm comes only from a PSSParameterSpec, so that parameter must be set before signing.
 */
package de.zenlatro.bea.fernsignatur.auth;

import de.zenlatro.bea.fernsignatur.HashAlgorithm;
import de.procilon.pronext.secureframework.client.exception.SecureFrameworkException;
import de.procilon.pronext.secureframework.client.model.SignDataParameter;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Base64;

public class SecureFrameworkSignature extends SignatureSpi {

	private ByteArrayOutputStream tbs = new ByteArrayOutputStream();
	private String hashAlgorithm;
	private SecureFrameworkKey secureFrameworkKey;

	@Override
	protected void engineInitVerify(final PublicKey publicKey) throws InvalidKeyException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void engineInitSign(final PrivateKey privateKey) throws InvalidKeyException {
		// Other key types are rejected; re-initialising clears any data buffered for the previous
		// key.
		if (privateKey instanceof SecureFrameworkKey) {
			secureFrameworkKey = (SecureFrameworkKey) privateKey;
			tbs.reset();
		}
		else {
			throw new InvalidKeyException("unsupported key type " + privateKey.getClass());
		}
	}

	@Override
	protected void engineUpdate(final byte b) throws SignatureException {
		tbs.write(b);
	}

	@Override
	protected void engineUpdate(final byte[] b, final int off, final int len) throws SignatureException {
		tbs.write(b, off, len);
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		try {
			// The JCE digest name taken from the PSS parameters is mapped to the service's own
			// algorithm identifier.
			final var alg = HashAlgorithm.fromJceName(hashAlgorithm).toSecureFrameworkAlgorithm();
			final var input = new SignDataParameter();
			input.setData(Base64.getEncoder().encodeToString(tbs.toByteArray()));
			input.setHashAlgorithm(alg);
			input.setKeyObject(secureFrameworkKey.getKeyRef());
			// The buffer is reset after signing, so a further sign without re-init signs only the
			// data given after this one.
			final byte[] signature = secureFrameworkKey.getSecureFramework().signData(input);
			tbs.reset();
			return signature;
		}
		catch (final SecureFrameworkException e) {
			// Service failures are wrapped, and since the reset above is skipped, the buffered
			// data stays in place.
			throw new SignatureException(e);
		}
	}

	@Override
	protected boolean engineVerify(final byte[] sigBytes) throws SignatureException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void engineSetParameter(final String param, final Object value) throws InvalidParameterException {
	}

	@Override
	protected void engineSetParameter(final AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
		// Other parameter specs are ignored and leave the digest set earlier in place.
		if (params instanceof PSSParameterSpec) {
			final var pssParams = (PSSParameterSpec) params;
			hashAlgorithm = pssParams.getDigestAlgorithm();
		}
	}

	@Override
	protected Object engineGetParameter(final String param) throws InvalidParameterException {
		return null;
	}

}
