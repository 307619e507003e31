package de.zenlatro.config.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/**
 * Settings of the running program: temp folder, version, platform, and the folder of the
 * settings files (system property zenlatro.config.dir, else the working folder).
 */
public class Config
{

	public static final String CONFIG_DIR_PROPERTY = "zenlatro.config.dir";

	/**
	 * Read once when the class loads; a changed version.properties only applies to a new run.
	 */
	private static final Properties m_version = ReadVersion();

	/**
	 * <java.io.tmpdir>/zenlatro/ (created when missing), always ending with a separator.
	 */
	public static String GetTempDir()
	{
		// Made on every call, so the folder comes back if it was deleted meanwhile.
		File dir = new File( System.getProperty( "java.io.tmpdir" ), "zenlatro" );
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}//GetTempDir


	/**
	 * From version.properties (VERSION) on the class path, which the build writes; else the
	 * jar's manifest, else "0".
	 */
	public static String GetVersion()
	{
		// The manifest is the default only for a missing key; a present but blank VERSION gives
		// "0" without looking at the manifest.
		String version = m_version.getProperty( "VERSION", Config.class.getPackage().getImplementationVersion() );
		return version == null || version.isBlank() ? "0" : version.trim();
	}//GetVersion


	/**
	 * From version.properties (BUILD_NUMMER) on the class path, which the build writes; else "0".
	 */
	public static String GetBuildNummer()
	{
		String build = m_version.getProperty( "BUILD_NUMMER", "" );
		return build.isBlank() ? "0" : build.trim();
	}//GetBuildNummer


	private static Properties ReadVersion()
	{
		Properties properties = new Properties();
		// A missing resource leaves the properties empty, so both values fall back to their
		// defaults.
		try ( InputStream stream = Config.class.getClassLoader().getResourceAsStream( "version.properties" ) )
		{
			if ( stream != null )
				properties.load( new InputStreamReader( stream, StandardCharsets.UTF_8 ) );
		}
		catch ( IOException e )
		{
			LogHelper.LogError( "version.properties: " + e.getLocalizedMessage() );
		}
		return properties;
	}//ReadVersion


	/**
	 * Waits; an interrupt ends the wait early and stays set on the thread.
	 */
	public static void Sleep( long millis )
	{
		try
		{
			Thread.sleep( millis );
		}
		catch ( InterruptedException e )
		{
			// Thread.sleep clears the interrupt flag when it throws, so it is set again for
			// callers up the stack.
			Thread.currentThread().interrupt();
		}
	}//Sleep


	public static boolean IsLinux()
	{
		return GetOsName().contains( "linux" );
	}//IsLinux


	public static boolean IsMac()
	{
		return GetOsName().contains( "mac" );
	}//IsMac


	private static String GetOsName()
	{
		// Locale.ROOT keeps the lowercasing independent of the default locale.
		return System.getProperty( "os.name", "" ).toLowerCase( Locale.ROOT );
	}//GetOsName


	/**
	 * Reads a settings file of the settings folder; a missing or unreadable file gives no entries.
	 * Read anew on each call, so a changed file applies at once.
	 */
	public static Properties ReadConfigFile( String filename )
	{
		Properties properties = new Properties();
		File file = new File( System.getProperty( CONFIG_DIR_PROPERTY, System.getProperty( "user.dir" ) ), filename );
		// A folder of that name also counts as missing.
		if ( !file.isFile() )
			return properties;
		try ( InputStreamReader reader = new InputStreamReader( new FileInputStream( file ), StandardCharsets.UTF_8 ) )
		{
			properties.load( reader );
		}
		catch ( IOException e )
		{
			// Entries read before the error stay in the result.
			LogHelper.LogError( "Einstellungen aus " + file.getAbsolutePath() + " nicht lesbar: " + e.getLocalizedMessage() );
		}
		return properties;
	}//ReadConfigFile

}//class
