// Stand-in for the signature service client model (outside library): only the members this project calls, as a Jackson bean.
package de.procilon.pronext.secureframework.client.model;

import lombok.Data;

@Data
public class KeyObject
{
	private CardObject cardObject;
	private CryptoMarker cryptoMarker;
	private KeyHolder keyHolder;
	private CertificateType certificateType;
	private String certificate; // Base64 DER X.509
}
