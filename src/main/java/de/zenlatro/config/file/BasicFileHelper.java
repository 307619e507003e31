package de.zenlatro.config.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File access without other program classes; a path may start with "classpath:" to name a resource.
 */
public class BasicFileHelper
{

	public static final String CLASSPATH = "classpath:";

	/**
	 * Opens a file, or with "classpath:" a resource of the class path.
	 */
	public static InputStream GetInputStream( String path ) throws FileNotFoundException
	{
		if ( path.startsWith( CLASSPATH ) )
		{
			String resource = path.substring( CLASSPATH.length() );
			// Class loader lookups take no leading slash, so "classpath:/a.xml" and
			// "classpath:a.xml" name the same resource.
			if ( resource.startsWith( "/" ) )
				resource = resource.substring( 1 );
			InputStream stream = BasicFileHelper.class.getClassLoader().getResourceAsStream( resource );
			// The class loader gives null rather than throwing; this turns it into the same
			// exception a missing file gives.
			if ( stream == null )
				throw new FileNotFoundException( "Ressource nicht gefunden: " + path );
			return stream;
		}
		// The caller closes the returned stream.
		return new FileInputStream( path );
	}//GetInputStream


	/**
	 * Writes the stream into the file, replacing it, and closes the stream.
	 */
	public static void SaveFile( String path, InputStream stream ) throws IOException
	{
		// The stream is closed even when the copy fails.
		try ( InputStream input = stream )
		{
			File file = new File( path );
			// A bare file name has no parent and lands in the working folder.
			if ( file.getParentFile() != null )
				file.getParentFile().mkdirs();
			Files.copy( input, file.toPath(), StandardCopyOption.REPLACE_EXISTING );
		}
	}//SaveFile


	public static String ReadFileText( File file, String charset ) throws IOException
	{
		return new String( Files.readAllBytes( file.toPath() ), Charset.forName( charset ) );
	}//ReadFileText


	/**
	 * The text after the last '.' of the file name, without the dot; "" when there is none.
	 */
	public static String GetSuffix( String filename )
	{
		if ( filename == null )
			return "";
		// Only the last path part counts, so "a.b/c" gives "", ".bashrc" gives "bashrc" and "x."
		// gives "".
		String name = new File( filename ).getName();
		int dot = name.lastIndexOf( '.' );
		return dot < 0 ? "" : name.substring( dot + 1 );
	}//GetSuffix


	/**
	 * A file of that name in the folder that does not exist yet: "name.ext", else "name_1.ext",
	 * "name_2.ext", ... The folder is created, the file is not.
	 */
	public static File GetUniqueFile( String dir, String filename )
	{
		File folder = new File( dir );
		folder.mkdirs();
		File file = new File( folder, filename );
		String suffix = GetSuffix( filename );
		// "a.b.pdf" gives the base "a.b", so the candidates are "a.b_1.pdf", "a.b_2.pdf" and so
		// on.
		String base = suffix.isEmpty() ? filename : filename.substring( 0, filename.length() - suffix.length() - 1 );
		for ( int i = 1; file.exists(); i++ )
		{
			file = new File( folder, base + "_" + i + ( suffix.isEmpty() ? "" : "." + suffix ) );
		}
		return file;
	}//GetUniqueFile

}//class
