// Stand-in for the signature service client model (outside library): only the members this project calls, as a Jackson bean.
package de.procilon.pronext.secureframework.client.model;

import lombok.Data;

@Data
public class SignDataParameter
{
	private String data; // Base64 data to be signed (not a digest)
	private Algorithm hashAlgorithm;
	private KeyObject keyObject;
}
