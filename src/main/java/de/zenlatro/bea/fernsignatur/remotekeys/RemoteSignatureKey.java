package de.zenlatro.bea.fernsignatur.remotekeys;

import java.security.cert.X509Certificate;

import lombok.Value;

/**
 * Immutable pairing of a signing certificate with the identifier used to address the remote key.
 */
@Value
public class RemoteSignatureKey {

	X509Certificate certificate;

	/**
	 * The remote signing key identifier.
	 */
	String keyId;

}
