package de.zenlatro.core.helper;

/**
 * Checked exception of the program, carrying a text for the user.
 */
public class ZenlatroException extends Exception
{

	private static final long serialVersionUID = 1L;

	/**
	 * The text is what getMessage returns.
	 */
	public ZenlatroException( String text )
	{
		super( text );
	}//ZenlatroException

}//class
