// Stand-in for the signature service client model (outside library): only the members this project calls, as a Jackson bean.
package de.procilon.pronext.secureframework.client.model;

public enum SignatureContainerFormat
{
	PKCS7_DETACHED, PKCS7_EMBEDDED, PDF
}
