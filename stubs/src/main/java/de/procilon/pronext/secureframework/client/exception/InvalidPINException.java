// Stand-in for the signature service client exceptions (outside library).
package de.procilon.pronext.secureframework.client.exception;

/** Error type "InvalidPIN" of the signature service. */
public class InvalidPINException extends SecureFrameworkException
{
	private static final long serialVersionUID = 1L;

	public InvalidPINException(String message)
	{
		super(message);
	}
}
