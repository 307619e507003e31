// Stand-in for the signature service client exceptions (outside library).
package de.procilon.pronext.secureframework.client.exception;

/** Error type "Unexpected" of the signature service. */
public class UnexpectedException extends SecureFrameworkException
{
	private static final long serialVersionUID = 1L;

	public UnexpectedException(String message)
	{
		super(message);
	}
}
