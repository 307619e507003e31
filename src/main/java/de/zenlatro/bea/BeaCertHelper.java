/*
 * Writes a PKCS12 client certificate from configuration or the classpath into a temp file and
 * points the JVM's javax.net.ssl system properties at it. Which certificate and password are used
 * depends on ServerConfig's IsBeaSchulung flag, which is read again on every call. The static
 * initializer deletes any file already at the certificate path. GetTlsFilePath rewrites that file
 * on every call and marks it for deletion at JVM exit. InitProperties inserts the toolkit's
 * security provider once, guarded by FLAG_INIT.
 */
package de.zenlatro.bea;

import de.zenlatro.config.database.ServerConfig;
import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.FileHelper;
import de.governikus.bea.beaToolkit.BeaToolkitContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BeaCertHelper
{
	/**
	 * Set true by InitProperties after the provider is inserted, so repeated calls skip the
	 * insertion for the rest of this class's lifetime.
	 */
	private static Boolean FLAG_INIT = false;

	static
	{
		// Zertifikat löschen, wenn es existiert
		File cert_file = BeaCertHelper.GetCertFile();
		// Clears any file left at the shared certificate path before the class is first used.
		if ( cert_file.exists() )
		{
			cert_file.delete();
		}

		FLAG_INIT = false;
	}

	public static void InitProperties() throws IOException
	{
		if ( !FLAG_INIT )
		{
			// Each GetTlsFilePath call here rewrites the temp certificate before it is checksummed
			// or logged, and the password is only ever logged as a mask.
			LogHelper.LogDebug( "check_sum cert: " + FileHelper.GetCheckSum( new File( BeaCertHelper.GetTlsFilePath() ) ) );
			LogHelper.LogDebug( "javax.net.ssl.keyStore: " + BeaCertHelper.GetTlsFilePath() );
			LogHelper.LogDebug( "javax.net.ssl.keyStorePassword: " + ( BeaCertHelper.GetTlsPassword().isEmpty() ? "" : "****" ) );

			BeaToolkitContext.insertSecurityProvider();

			FLAG_INIT = true;
		}
	}

	public static void ConfigureSunWS() throws IOException
	{
		// The key store path and password both read the same IsBeaSchulung flag, so they match as
		// long as the flag does not change between these calls.
		System.getProperties().put( "javax.net.ssl.keyStore", GetTlsFilePath() );
		System.getProperties().put( "javax.net.ssl.keyStoreType", "PKCS12" );
		System.getProperties().put( "javax.net.ssl.keyStorePassword", GetTlsPassword() );
	}

	// Passwort des Truststores setzen
	public static void ConfigureKeyStore()
	{
		System.getProperties().put( "javax.net.ssl.trustStorePassword", "changeit" );
	}

	public static File GetCertFile()
	{
		// The directory is created if missing, and the file name is fixed, so every caller shares
		// one file.
		String cert_temp_file_path = Config.GetTempDir() + "/cert/";
		FileHelper.MakeDir( cert_temp_file_path );
		return new File( cert_temp_file_path + "beacert.p12" );
	}

	public static String GetTlsFilePath() throws IOException
	{
		File cert_file = GetCertFile();

		// Overwrites the file with the currently selected certificate stream each time a path is
		// requested.
		BasicFileHelper.SaveFile( cert_file.getAbsolutePath(), GetTlsCertificateInputStream() );

		cert_file.deleteOnExit();

		return cert_file.getAbsolutePath();
	}

	public static InputStream GetTlsCertificateInputStream() throws FileNotFoundException
	{
		// Training mode prefers a configured file path, and an empty path falls back to the
		// bundled classpath certificate; otherwise the bundled production certificate is used. A
		// configured path that does not exist raises FileNotFoundException.
		if ( ServerConfig.GetConfig().IsBeaSchulung() )
		{
			String bea_schulung_cert = ServerConfig.GetConfig().GetBeaSchulungCertificate();
			if ( !bea_schulung_cert.isEmpty() )
			{
				return new FileInputStream( bea_schulung_cert );
			}
			else
			{
				return BasicFileHelper.GetInputStream( "classpath:de/zenlatro/bea/certificates/bea_schulung_soft.p12" );
			}
		}
		else
		{
			return BasicFileHelper.GetInputStream( "classpath:cert/bea_soft.p12" );
		}
	}

	public static String GetTlsPassword()
	{
		// Logs which access mode is active on every call, including each call made from
		// InitProperties and ConfigureSunWS.
		if ( ServerConfig.GetConfig().IsBeaSchulung() )
		{
			LogHelper.Log1( "beA Schulungszugang konfiguriert" );
			return GetTlsSchulungPasswort();
		}
		else
		{
			LogHelper.Log1( "beA Echtzugang konfiguriert" );
			return GetTlsEchtPasswort();
		}
	}

	private static String GetTlsSchulungPasswort()
	{
		return "<TLS_SCHULUNG_PASSWORD>";
	}

	private static String GetTlsEchtPasswort()
	{
		return "<TLS_ECHT_PASSWORD>";
	}
}
