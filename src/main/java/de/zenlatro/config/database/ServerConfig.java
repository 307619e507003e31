package de.zenlatro.config.database;

import de.zenlatro.config.local.Config;

import java.util.Properties;

/**
 * Settings shared by all workstations, from server.properties in the settings folder (see
 * Config). GetConfig reads the file anew, so a change applies to the next call; a missing file or
 * key gives the default.
 */
public class ServerConfig
{

	public static final String FILE_NAME = "server.properties";

	static final String BEA_SCHULUNG = "BEA_SCHULUNG";
	static final String BEA_SCHULUNG_CERTIFICATE = "BEA_SCHULUNG_CERTIFICATE";
	static final String LORSAREX_VNEXT = "LORSAREX_VNEXT";

	private final Properties m_properties;

	private ServerConfig( Properties properties )
	{
		m_properties = properties;
	}//ServerConfig


	public static ServerConfig GetConfig()
	{
		// Each call reads the file again; keep one instance when several keys must come from the
		// same file state.
		return new ServerConfig( Config.ReadConfigFile( FILE_NAME ) );
	}//GetConfig


	/**
	 * True when the key is set at all, whatever its value.
	 */
	public boolean IsKey( String key )
	{
		// A key with an empty value counts here, while IsTrue gives false for it.
		return m_properties.containsKey( key );
	}//IsKey


	/**
	 * The value trimmed, "" when missing.
	 */
	public String GetKeyText( String key )
	{
		return m_properties.getProperty( key, "" ).trim();
	}//GetKeyText


	/**
	 * The value as a number, 0 when missing or no number.
	 */
	public int GetKeyInt( String key )
	{
		try
		{
			// Negative numbers and a leading "+" parse; decimals, inner blanks or values beyond
			// the int range give 0.
			return Integer.parseInt( GetKeyText( key ) );
		}
		catch ( NumberFormatException e )
		{
			return 0;
		}
	}//GetKeyInt


	/**
	 * True for the values true, yes, ja and 1 (any case).
	 */
	private boolean IsTrue( String key )
	{
		String value = GetKeyText( key ).toLowerCase();
		// Any other value, such as "on" or "y", is false, as is a missing key.
		return value.equals( "true" ) || value.equals( "yes" ) || value.equals( "ja" ) || value.equals( "1" );
	}//IsTrue


	/**
	 * Training mode: connect to the beA training system.
	 */
	public boolean IsBeaSchulung()
	{
		return IsTrue( BEA_SCHULUNG );
	}//IsBeaSchulung


	/**
	 * Path of a client certificate (PKCS#12) for the training system; "" uses the bundled one.
	 */
	public String GetBeaSchulungCertificate()
	{
		return GetKeyText( BEA_SCHULUNG_CERTIFICATE );
	}//GetBeaSchulungCertificate


	/**
	 * Use the next structure data version before its start date.
	 */
	public boolean IsLorsaRexVNext()
	{
		return IsTrue( LORSAREX_VNEXT );
	}//IsLorsaRexVNext

}//class
