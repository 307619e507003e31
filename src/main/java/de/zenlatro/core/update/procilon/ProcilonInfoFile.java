package de.zenlatro.core.update.procilon;

import de.zenlatro.core.config.LocalConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The info file of the signature service installation: info.properties in the installation
 * folder, with the key JAR_NAME (the service jar's file name).
 */
public class ProcilonInfoFile
{

	public static final String FILE_NAME = "info.properties";
	static final String JAR_NAME = "JAR_NAME";

	/**
	 * Stays "" when Init fails or was never called.
	 */
	private String m_jar_name = "";

	/**
	 * Reads the info file; a missing or unreadable one throws.
	 */
	public void Init() throws IOException
	{
		File file = new File( LocalConfig.GetProcilonInstallationDir(), FILE_NAME );
		Properties properties = new Properties();
		// Read through a UTF-8 reader; Properties.load with a plain stream would take the bytes as
		// ISO-8859-1.
		try ( InputStreamReader reader = new InputStreamReader( new FileInputStream( file ), StandardCharsets.UTF_8 ) )
		{
			properties.load( reader );
		}
		// Trimmed, and "" when the key is missing, which GetJarName reports as not set.
		m_jar_name = properties.getProperty( JAR_NAME, "" ).trim();
	}//Init


	/**
	 * The jar name from the file, "" when not read or not set.
	 */
	public String GetJarName()
	{
		return m_jar_name;
	}//GetJarName

}//class
