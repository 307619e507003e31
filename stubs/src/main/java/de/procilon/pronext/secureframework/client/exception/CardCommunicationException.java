// Stand-in for the signature service client exceptions (outside library).
package de.procilon.pronext.secureframework.client.exception;

/** Error type "CardCommunication" of the signature service. */
public class CardCommunicationException extends SecureFrameworkException
{
	private static final long serialVersionUID = 1L;

	public CardCommunicationException(String message)
	{
		super(message);
	}
}
