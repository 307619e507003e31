package de.zenlatro.core.network.helper;

import java.util.UUID;

/**
 * Identifies an object (user, document, workflow) across the program; the text form is the UUID text.
 */
public class ZenlatroUID
{

	private static final UUID NULL_UUID = new UUID( 0L, 0L );

	private final UUID m_uuid;

	private ZenlatroUID( UUID uuid )
	{
		m_uuid = uuid;
	}//ZenlatroUID


	/**
	 * The id of nothing: 00000000-0000-0000-0000-000000000000.
	 */
	public static ZenlatroUID NullID()
	{
		// A new object on each call, so compare with equals rather than ==.
		return new ZenlatroUID( NULL_UUID );
	}//NullID


	/**
	 * Reads the text form of GetTextFromUID; text that is no UUID gives the NullID.
	 */
	public static ZenlatroUID GetUIDFromText( String text )
	{
		try
		{
			// Blanks around the text are ignored.
			return new ZenlatroUID( UUID.fromString( text.trim() ) );
		}
		catch ( IllegalArgumentException | NullPointerException e )
		{
			return NullID();
		}
	}//GetUIDFromText


	public String GetTextFromUID()
	{
		return m_uuid.toString();
	}//GetTextFromUID


	@Override
	public boolean equals( Object other )
	{
		// Equal when the UUIDs are equal; hashCode uses the same UUID, so ids work as map keys.
		return other instanceof ZenlatroUID && m_uuid.equals( ( (ZenlatroUID) other ).m_uuid );
	}//equals


	@Override
	public int hashCode()
	{
		return m_uuid.hashCode();
	}//hashCode


	@Override
	public String toString()
	{
		return GetTextFromUID();
	}//toString

}//class
