package de.zenlatro.core.helper;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs an executable jar as its own process: java -Xmx<xmx>m [-Xms<xms>m] <params> -jar <jar>,
 * in the jar's folder; its output goes to <temp>/<jar>.log.
 */
public class JarLauncher
{

	private final String m_jar_file;
	private final int m_xmx_size;
	private final int m_xms_size;
	/**
	 * Kept in insertion order, so the JVM options keep the order of the AddParams calls.
	 */
	private final List<String> m_params = new LinkedList<String>();
	/**
	 * The current working folder until SetExecutableJarDir is called.
	 */
	private File m_jar_dir = new File( "." );
	/**
	 * Null before the first start, after Destroy and after a failed start; only touched under this
	 * object's lock.
	 */
	private Process m_process = null;

	/**
	 * Heap sizes in MB; an xms of zero or less sets no initial size.
	 */
	public JarLauncher( String jar_file, int xmx_size, int xms_size )
	{
		m_jar_file = jar_file;
		m_xmx_size = xmx_size;
		m_xms_size = xms_size;
	}//JarLauncher


	/**
	 * JVM options put before -jar; empty ones are left out.
	 */
	public void AddParams( List<String> params )
	{
		for ( String param : params )
		{
			if ( param != null && !param.isEmpty() )
				m_params.add( param );
		}
	}//AddParams


	/**
	 * The folder that holds the jar; the process runs there.
	 */
	public void SetExecutableJarDir( String dir )
	{
		m_jar_dir = new File( dir );
	}//SetExecutableJarDir


	/**
	 * Starts the process unless it runs already; a failed start is logged, IsRunning then stays false.
	 */
	public synchronized void Start()
	{
		// A running process is kept, so repeated calls start only one.
		if ( IsRunning() )
			return;
		List<String> command = new LinkedList<String>();
		// Uses the Java installation of this program, not whichever java is on the PATH.
		command.add( System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java" );
		command.add( "-Xmx" + m_xmx_size + "m" );
		if ( m_xms_size > 0 )
			command.add( "-Xms" + m_xms_size + "m" );
		// The params must go before -jar; after the jar they would reach its main method, not the
		// JVM.
		command.addAll( m_params );
		command.add( "-jar" );
		command.add( m_jar_file );

		// GetTempDir must end with a separator because the name is appended directly:
		// /opt/x/app.jar logs to <temp>app.jar.log.
		File log_file = new File( Config.GetTempDir() + new File( m_jar_file ).getName() + ".log" );
		try
		{
			// Appends, so output of earlier runs stays in the log; stderr is merged into the same
			// file.
			m_process = new ProcessBuilder( command ).directory( m_jar_dir ).redirectErrorStream( true )
					.redirectOutput( ProcessBuilder.Redirect.appendTo( log_file ) ).start();
			LogHelper.Log( "gestartet: " + String.join( " ", command ) + " (Ausgabe: " + log_file.getAbsolutePath() + ")" );
		}
		catch ( IOException e )
		{
			// Cleared so IsRunning reports false after a failed start.
			m_process = null;
			LogHelper.Error( "Start von " + m_jar_file + " fehlgeschlagen", e );
		}
	}//Start


	public synchronized boolean IsRunning()
	{
		return m_process != null && m_process.isAlive();
	}//IsRunning


	/**
	 * Ends the process: asks it to stop, and forces it after 5 seconds.
	 */
	public synchronized void Destroy()
	{
		if ( m_process == null )
			return;
		// destroy asks for a normal stop first, so the process can run its own shutdown.
		m_process.destroy();
		try
		{
			if ( !m_process.waitFor( 5, TimeUnit.SECONDS ) )
			{
				m_process.destroyForcibly();
				m_process.waitFor( 5, TimeUnit.SECONDS );
			}
		}
		catch ( InterruptedException e )
		{
			m_process.destroyForcibly();
			// Restores the interrupt flag so the caller still sees the interruption.
			Thread.currentThread().interrupt();
		}
		// Cleared in every case, so a later Start launches a new process.
		m_process = null;
	}//Destroy


	/**
	 * The lock is held across both steps, so no other Start can slip in between.
	 */
	public synchronized void Restart()
	{
		Destroy();
		Start();
	}//Restart

}//class
