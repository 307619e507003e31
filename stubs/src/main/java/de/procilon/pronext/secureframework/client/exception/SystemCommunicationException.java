// Stand-in for the signature service client exceptions (outside library).
package de.procilon.pronext.secureframework.client.exception;

/** Error type "SystemCommunication" of the signature service. */
public class SystemCommunicationException extends SecureFrameworkException
{
	private static final long serialVersionUID = 1L;

	public SystemCommunicationException(String message)
	{
		super(message);
	}
}
