// Stand-in for the signature service client exceptions (outside library).
package de.procilon.pronext.secureframework.client.exception;

/** Error type "NotificationCanceled" of the signature service. */
public class NotificationCanceledException extends SecureFrameworkException
{
	private static final long serialVersionUID = 1L;

	public NotificationCanceledException(String message)
	{
		super(message);
	}
}
