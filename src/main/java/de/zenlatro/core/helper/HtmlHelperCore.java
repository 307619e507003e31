package de.zenlatro.core.helper;

import org.jsoup.Jsoup;

public class HtmlHelperCore
{

	/**
	 * The text of an HTML fragment without tags, entities resolved, white space collapsed; null gives "".
	 */
	public static String GetPlainText( String html )
	{
		if ( html == null || html.isEmpty() )
			return "";
		return Jsoup.parse( html ).text();
	}//GetPlainText

}//class
