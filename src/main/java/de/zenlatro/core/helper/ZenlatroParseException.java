package de.zenlatro.core.helper;

/**
 * Thrown when a text cannot be read as a number or a date.
 */
public class ZenlatroParseException extends ZenlatroException
{

	private static final long serialVersionUID = 1L;

	/**
	 * Carries no cause; the text names the input that failed.
	 */
	public ZenlatroParseException( String text )
	{
		super( text );
	}//ZenlatroParseException

}//class
