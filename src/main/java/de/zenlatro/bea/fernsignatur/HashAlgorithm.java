package de.zenlatro.bea.fernsignatur;

import de.procilon.pronext.secureframework.client.model.Algorithm;

/**
 * Hash algorithms by their JCE name and OID, as the secure framework expects them.
 */
public enum HashAlgorithm {

	SHA256("SHA-256", "2.16.840.1.101.3.4.2.1"),
	SHA384("SHA-384", "2.16.840.1.101.3.4.2.2"),
	SHA512("SHA-512", "2.16.840.1.101.3.4.2.3");

	private final String jceName;
	private final String oid;

	HashAlgorithm(String jceName, String oid) {
		this.jceName = jceName;
		this.oid = oid;
	}

	/**
	 * Accepts the name with or without the dash, e.g. "SHA-256" and "SHA256".
	 */
	public static HashAlgorithm fromJceName(String name) {
		for (HashAlgorithm algorithm : values()) {
			// Case-insensitive against both the JCE name and the constant name; null matches
			// neither and throws.
			if (algorithm.jceName.equalsIgnoreCase(name) || algorithm.name().equalsIgnoreCase(name)) {
				return algorithm;
			}
		}
		throw new IllegalArgumentException("unsupported hash algorithm: " + name);
	}

	public Algorithm toSecureFrameworkAlgorithm() {
		Algorithm algorithm = new Algorithm();
		// Only the OID is set; the JCE name is not passed on.
		algorithm.setOid(oid);
		return algorithm;
	}
}
