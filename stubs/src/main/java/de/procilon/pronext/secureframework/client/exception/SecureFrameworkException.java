// Stand-in for the signature service client exceptions (outside library).
package de.procilon.pronext.secureframework.client.exception;

/** Base of the errors the signature service reports (see SecureFrameworkClient for the mapping). */
public class SecureFrameworkException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SecureFrameworkException(String message)
	{
		super(message);
	}

	public SecureFrameworkException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
