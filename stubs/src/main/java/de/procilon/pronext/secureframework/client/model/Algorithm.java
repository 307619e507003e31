// Stand-in for the signature service client model (outside library): only the members this project calls, as a Jackson bean.
package de.procilon.pronext.secureframework.client.model;

import lombok.Data;

@Data
public class Algorithm
{
	private String oid; // hash algorithm OID, e.g. 2.16.840.1.101.3.4.2.1 (SHA-256)
}
