package de.zenlatro.core.config;

import de.zenlatro.config.local.Config;

import java.io.File;

/**
 * Settings of this workstation from local.properties in the settings folder (see Config); read
 * anew on each call, a missing file or key gives the default.
 */
public class LocalConfig
{

	public static final String FILE_NAME = "local.properties";

	static final String PROCILON_INSTALLATION_DIR = "PROCILON_INSTALLATION_DIR";
	static final String SIGNATURE_READ_TIMEOUT = "SIGNATURE_READ_TIMEOUT";
	static final String SIGNATURE_CONNECT_TIMEOUT = "SIGNATURE_CONNECT_TIMEOUT";

	/**
	 * The folder of the signature service installation; default <user.home>/procilon.
	 */
	public static String GetProcilonInstallationDir()
	{
		String dir = GetText( PROCILON_INSTALLATION_DIR );
		// A blank value counts as empty, since GetText trims.
		if ( dir.isEmpty() )
			return System.getProperty( "user.home" ) + File.separator + "procilon";
		return dir;
	}//GetProcilonInstallationDir


	/**
	 * Read timeout in ms for calls to the signature service (default 120000: the card PIN is typed meanwhile).
	 */
	public static int GetSignatureReadTimeout()
	{
		return GetPositiveInt( SIGNATURE_READ_TIMEOUT, 120000 );
	}//GetSignatureReadTimeout


	/**
	 * Connect timeout in ms for the signature service (default 10000).
	 */
	public static int GetSignatureConnectTimeout()
	{
		return GetPositiveInt( SIGNATURE_CONNECT_TIMEOUT, 10000 );
	}//GetSignatureConnectTimeout


	private static String GetText( String key )
	{
		// Each call reads the file again, so two keys read in turn may come from different file
		// states.
		return Config.ReadConfigFile( FILE_NAME ).getProperty( key, "" ).trim();
	}//GetText


	private static int GetPositiveInt( String key, int default_value )
	{
		try
		{
			int value = Integer.parseInt( GetText( key ) );
			// Zero, negative, non-numeric or beyond-int values give the default; "0" for the read
			// timeout gives 120000.
			return value > 0 ? value : default_value;
		}
		catch ( NumberFormatException e )
		{
			return default_value;
		}
	}//GetPositiveInt

}//class
