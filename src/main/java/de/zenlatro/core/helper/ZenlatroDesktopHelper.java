package de.zenlatro.core.helper;

import de.zenlatro.config.local.Config;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

public class ZenlatroDesktopHelper
{

	/**
	 * Opens the file with the program the desktop associates with it.
	 */
	public static void Open( File file ) throws IOException
	{
		// Checked first, so a missing file fails the same way on both paths.
		if ( !file.exists() )
			throw new IOException( "Die Datei existiert nicht: " + file.getAbsolutePath() );

		if ( Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.OPEN ) )
		{
			Desktop.getDesktop().open( file );
			return;
		}
		// no AWT desktop (headless or no GNOME): ask the system's opener
		String opener = Config.IsMac() ? "open" : Config.IsLinux() ? "xdg-open" : null;
		if ( opener == null )
			throw new IOException( "Kein Programm zum Öffnen von " + file.getAbsolutePath() );
		// Started and not waited for, so a failure inside the opener is not reported here.
		new ProcessBuilder( opener, file.getAbsolutePath() ).inheritIO().start();
	}//Open

}//class
