package de.zenlatro.core.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Static helpers around one shared Gson, so every caller gets the same date format.
 */
public class GsonHelper
{

	// dates as ISO 8601 with millis and offset, so a round trip keeps them exactly
	private static final Gson m_gson = new GsonBuilder().setDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" ).create();

	public static String GetGsonString( Object object )
	{
		return m_gson.toJson( object );
	}//GetGsonString


	/**
	 * Dates in the json must use the same format as GetGsonString writes, or reading them fails.
	 */
	public static <T> T GetGsonObject( String json, Class<T> type )
	{
		return m_gson.fromJson( json, type );
	}//GetGsonObject

}//class
