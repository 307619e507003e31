// Stand-in for the signature service client model (outside library): only the members this project calls, as a Jackson bean.
package de.procilon.pronext.secureframework.client.model;

import lombok.Data;

@Data
public class CryptoMarker
{
	private String keyRef; // key reference on the card
	private String applicationId; // set for a remote signature key: ties its SAD exchange to it
}
