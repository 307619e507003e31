package de.zenlatro.core.update.procilon;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.config.LocalConfig;

import java.io.File;

/**
 * Checks the signature service installation in the folder LocalConfig names.
 */
public class ProcilonInstallationHelper
{

	static final String OPERATIONS_XML = "SecureFramework/Operations.xml";
	static final String SERVICE_JAR_PREFIX = "OperationsService";

	/**
	 * True when the folder holds the service jar (the info file's JAR_NAME, else any
	 * OperationsService*.jar) and SecureFramework/Operations.xml; what is missing is logged.
	 */
	public static boolean CheckInstallation()
	{
		File dir = new File( LocalConfig.GetProcilonInstallationDir() );
		// Operations.xml is checked first; when it is missing the jar is not looked for.
		if ( !new File( dir, OPERATIONS_XML ).isFile() )
		{
			LogHelper.LogError( "Signaturdienst: " + new File( dir, OPERATIONS_XML ).getAbsolutePath() + " fehlt" );
			return false;
		}
		if ( !HasServiceJar( dir ) )
		{
			LogHelper.LogError( "Signaturdienst: keine Programmdatei (jar) in " + dir.getAbsolutePath() );
			return false;
		}
		return true;
	}//CheckInstallation


	private static boolean HasServiceJar( File dir )
	{
		ProcilonInfoFile info_file = new ProcilonInfoFile();
		try
		{
			// Any failure, a missing file included, leaves the jar name "" and falls back to the
			// name search.
			info_file.Init();
		}
		catch ( Exception e )
		{
			// no info file: look for the jar by its name's start
		}
		// A name from the info file must exist exactly; the name search is then not tried.
		if ( !info_file.GetJarName().isEmpty() )
			return new File( dir, info_file.GetJarName() ).isFile();
		// listFiles gives null for a missing or unreadable folder. Case counts:
		// OperationsService-2.jar matches, operationsservice.jar does not.
		File[] jars = dir.listFiles( ( folder, name ) -> name.startsWith( SERVICE_JAR_PREFIX ) && name.endsWith( ".jar" ) );
		return jars != null && jars.length > 0;
	}//HasServiceJar

}//class
