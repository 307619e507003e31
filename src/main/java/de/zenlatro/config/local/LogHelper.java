package de.zenlatro.config.local;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging on java.util.logging (logger "de.zenlatro"): Log and Log1 at INFO, LogDebug at FINE,
 * errors at SEVERE. Out and SimplePrintln write to standard output.
 */
public class LogHelper
{

	private static final Logger LOGGER = Logger.getLogger( "de.zenlatro" );

	// fixed at start from the configured level, as the callers test it as a field
	public static final boolean LOG_DEBUG = LOGGER.isLoggable( Level.FINE );

	public static void Log( String text )
	{
		LOGGER.info( text );
	}//Log


	public static void Log1( String text )
	{
		LOGGER.info( text );
	}//Log1


	public static void LogDebug( String text )
	{
		LOGGER.fine( text );
	}//LogDebug


	/**
	 * True when detail logging (FINER) is on.
	 */
	public static boolean IsLog2()
	{
		// Checked at each call, unlike LOG_DEBUG, so a level changed while running applies here.
		return LOGGER.isLoggable( Level.FINER );
	}//IsLog2


	public static void LogError( String text )
	{
		LOGGER.severe( text );
	}//LogError


	public static void LogError1( String text )
	{
		LOGGER.severe( text );
	}//LogError1


	public static void Error( Throwable e )
	{
		// getLocalizedMessage may be null, as for many NullPointerExceptions; String.valueOf turns
		// that into the text "null".
		LOGGER.log( Level.SEVERE, String.valueOf( e.getLocalizedMessage() ), e );
	}//Error


	public static void Error( String text, Throwable e )
	{
		LOGGER.log( Level.SEVERE, text, e );
	}//Error


	public static void Error1( Throwable e )
	{
		// Logs exactly as Error does.
		Error( e );
	}//Error1


	public static void Error1( String text, Throwable e )
	{
		Error( text, e );
	}//Error1


	public static void Out( Object value )
	{
		// Bypasses the logger, so no level or handler applies.
		System.out.println( value );
	}//Out


	public static void SimplePrintln( String text )
	{
		System.out.println( text );
	}//SimplePrintln

}//class
