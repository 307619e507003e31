// Stand-in for the signature service client model (outside library): only the members this project calls, as a Jackson bean.
package de.procilon.pronext.secureframework.client.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Signature
{
	private String data; // Base64 signature (detached PKCS#7)
	private String signatureFileName;

	public Signature(String data)
	{
		this.data = data;
	}
}
