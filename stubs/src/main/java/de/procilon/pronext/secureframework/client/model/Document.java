// Stand-in for the signature service client model (outside library): only the members this project calls, as a Jackson bean.
package de.procilon.pronext.secureframework.client.model;

import lombok.Data;

@Data
public class Document
{
	private String id;
	private String fileName;
	private String data; // Base64 content
}
