package de.zenlatro.core.helper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Entities;

public class HtmlHelperCore
{

	/**
	 * The text of an HTML fragment without tags, entities resolved, white space collapsed; null gives "".
	 */
	public static String GetPlainText( String html )
	{
		// Null and empty text return early, so Jsoup is never given null.
		if ( html == null || html.isEmpty() )
			return "";
		// The fragment is parsed as a whole document and all of its text is joined.
		return Jsoup.parse( html ).text();
	}//GetPlainText

	/**
	 * The text with the characters that HTML reads as markup written as entities.
	 */
	public static String Escape( String text )
	{
		return Entities.escape( text );
	}//Escape

}//class
