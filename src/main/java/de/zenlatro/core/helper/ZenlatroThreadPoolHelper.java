package de.zenlatro.core.helper;

import de.zenlatro.config.local.LogHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZenlatroThreadPoolHelper
{

	// daemon threads, so pending tasks never keep the JVM alive
	private static final ExecutorService m_pool = Executors.newCachedThreadPool( runnable -> {
		Thread thread = new Thread( runnable, "Zenlatro Task" );
		thread.setDaemon( true );
		return thread;
	} );

	/**
	 * Runs the task in the background; an exception it throws is logged.
	 */
	public static void AddTask( Runnable task )
	{
		m_pool.execute( () -> {
			try
			{
				task.run();
			}
			catch ( RuntimeException e )
			{
				LogHelper.Error1( "background task failed", e );
			}
		} );
	}//AddTask

}//class
