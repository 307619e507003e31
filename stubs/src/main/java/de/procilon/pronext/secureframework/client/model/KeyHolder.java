// Stand-in for the signature service client model (outside library): only the members this project calls, as a Jackson bean.
package de.procilon.pronext.secureframework.client.model;

import lombok.Data;

@Data
public class KeyHolder
{
	private String cn;
	private String serialNumber;
}
