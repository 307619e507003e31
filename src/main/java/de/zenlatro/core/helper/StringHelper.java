package de.zenlatro.core.helper;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringHelper
{

	public static String Format( String format, Object... args )
	{
		// Uses the default locale, so decimal separators follow it.
		return String.format( format, args );
	}//Format


	/**
	 * The number with leading zeros to the given count of digits: FormatInt(2, 2) gives "02".
	 */
	public static String FormatInt( int value, int digits )
	{
		// Longer numbers are not cut: FormatInt(123, 2) gives "123", and FormatInt(-5, 3) gives
		// "-05".
		return String.format( "%0" + digits + "d", value );
	}//FormatInt


	/**
	 * The text itself, or "" for null.
	 */
	public static String GetText( String text )
	{
		return text == null ? "" : text;
	}//GetText


	public static boolean IsEmpty( String text )
	{
		return text == null || text.isEmpty();
	}//IsEmpty


	/**
	 * True for null, "" and text of white space only.
	 */
	public static boolean IsBlank( String text )
	{
		return text == null || text.isBlank();
	}//IsBlank


	/**
	 * Reads a whole number; surrounding blanks are allowed, anything else fails.
	 */
	public static int Int( String text ) throws ZenlatroParseException
	{
		if ( text == null )
			throw new ZenlatroParseException( "Keine Zahl: null" );
		try
		{
			// A leading sign is accepted ("+7" gives 7); numbers beyond the int range fail as
			// well.
			return Integer.parseInt( text.trim() );
		}
		catch ( NumberFormatException e )
		{
			// Wraps NumberFormatException, so callers handle one checked type.
			throw new ZenlatroParseException( "Keine Zahl: '" + text + "'" );
		}
	}//Int


	public static String Int( int value )
	{
		return Integer.toString( value );
	}//Int


	/**
	 * The number as text; null gives "".
	 */
	public static String Long( Long value )
	{
		return value == null ? "" : value.toString();
	}//Long


	/**
	 * Like String.substring(begin, end), but the bounds are cut to the text, so it never throws;
	 * null gives "".
	 */
	public static String SubString( String text, int begin, int end )
	{
		if ( text == null )
			return "";
		// from is cut to 0..length and to to from..length: ("abc", 1, 9) gives "bc", ("abc", 5, 9)
		// and ("abc", 2, 1) give "".
		int from = Math.max( 0, Math.min( begin, text.length() ) );
		int to = Math.max( from, Math.min( end, text.length() ) );
		return text.substring( from, to );
	}//SubString


	public static String SubString( String text, int begin )
	{
		return SubString( text, begin, text == null ? 0 : text.length() );
	}//SubString


	/**
	 * The text cut to at most max characters; null gives "".
	 */
	public static String TextBegrenzen( String text, int max )
	{
		// A negative max gives "".
		return SubString( text, 0, max );
	}//TextBegrenzen


	/**
	 * Accents dropped (é to e, ä to a) and every character that is not a letter, digit, '-' or '_'
	 * replaced by '_' (dots too: the caller adds the suffix after it).
	 */
	public static String RestrictAndNormalize( String text )
	{
		// NFD splits é into e and a combining mark, which \p{M} removes; ß has no such split,
		// stays and becomes '_' below.
		String result = Normalizer.normalize( GetText( text ), Normalizer.Form.NFD ).replaceAll( "\\p{M}", "" );
		// "Müller & Söhne.pdf" gives "Muller___Sohne_pdf".
		return result.replaceAll( "[^A-Za-z0-9_-]", "_" );
	}//RestrictAndNormalize


	/**
	 * dd.MM.yyyy, "" for null.
	 */
	public static String datum_ohne_zeit( Date date )
	{
		return FormatDate( date, "dd.MM.yyyy" );
	}//datum_ohne_zeit


	/**
	 * dd.MM.yyyy HH:mm:ss, "" for null.
	 */
	public static String datum_zeit_lang( Date date )
	{
		return FormatDate( date, "dd.MM.yyyy HH:mm:ss" );
	}//datum_zeit_lang


	/**
	 * HH:mm:ss, "" for null.
	 */
	public static String zeit_ohne_datum_lang( Date date )
	{
		return FormatDate( date, "HH:mm:ss" );
	}//zeit_ohne_datum_lang


	private static String FormatDate( Date date, String pattern )
	{
		if ( date == null )
			return "";
		// A new SimpleDateFormat per call, since one instance must not be shared between threads;
		// the default time zone applies.
		return new SimpleDateFormat( pattern ).format( date );
	}//FormatDate

}//class
