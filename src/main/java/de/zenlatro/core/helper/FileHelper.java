package de.zenlatro.core.helper;

import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * File helpers; a path may start with "classpath:" to name a resource.
 */
public class FileHelper
{

	/**
	 * The whole text (UTF-8) of a file or resource; a missing or unreadable one is logged and gives "".
	 */
	public static String ReadFileText( String path )
	{
		// Missing files and resources throw FileNotFoundException, an IOException, so they too
		// give "" and look like an empty file to callers.
		try ( InputStream stream = BasicFileHelper.GetInputStream( path ) )
		{
			// Always UTF-8; other encodings need the overload with a charset.
			return new String( stream.readAllBytes(), StandardCharsets.UTF_8 );
		}
		catch ( IOException e )
		{
			LogHelper.LogError( "FileHelper.ReadFileText: " + e.getLocalizedMessage() );
			return "";
		}
	}//ReadFileText


	public static String ReadFileText( File file, String charset ) throws IOException
	{
		return BasicFileHelper.ReadFileText( file, charset );
	}//ReadFileText


	/**
	 * Creates a new empty file "prefix_<random>.suffix" in the folder (made if missing).
	 */
	public static File GetUniqueTempFile( String dir, String prefix, String suffix ) throws IOException
	{
		File folder = new File( dir );
		// If the folder cannot be made, createTempFile throws.
		MakeDir( folder.getAbsolutePath() );
		// "_" and "." are added here, so pass the suffix without a dot: ("x", "xml") gives
		// "x_<random>.xml". The file exists on return, under a name no concurrent call gets.
		return Files.createTempFile( folder.toPath(), prefix + "_", "." + suffix ).toFile();
	}//GetUniqueTempFile


	public static File GetUniqueTempFile( String prefix, String suffix ) throws IOException
	{
		return GetUniqueTempFile( Config.GetTempDir(), prefix, suffix );
	}//GetUniqueTempFile


	public static String GetSuffix( String filename )
	{
		return BasicFileHelper.GetSuffix( filename );
	}//GetSuffix


	public static String GetSuffix( File file )
	{
		return BasicFileHelper.GetSuffix( file.getName() );
	}//GetSuffix


	public static String GetName( File file )
	{
		return file.getName();
	}//GetName


	/**
	 * The file name without folder and without its last suffix: "a/b.pdf.p7s" gives "b.pdf".
	 */
	public static String GetPureFileName( String filename )
	{
		String name = new File( StringHelper.GetText( filename ) ).getName();
		int dot = name.lastIndexOf( '.' );
		// ".p7s" gives "", since its only dot is at the start.
		return dot < 0 ? name : name.substring( 0, dot );
	}//GetPureFileName


	/**
	 * Umlauts and ß spelled out (ä to ae) and the characters no file system allows
	 * (\ / : * ? " < > | and control characters) replaced by '_'.
	 */
	public static String ReplaceSonderzeichen( String text )
	{
		// Only composed umlauts match; an umlaut written as a letter plus a combining diaeresis
		// passes unchanged.
		String result = StringHelper.GetText( text ).replace( "ä", "ae" ).replace( "ö", "oe" ).replace( "ü", "ue" )
				.replace( "Ä", "Ae" ).replace( "Ö", "Oe" ).replace( "Ü", "Ue" ).replace( "ß", "ss" );
		// \p{Cntrl} covers only the ASCII control characters 0 to 31 and 127.
		return result.replaceAll( "[\\\\/:*?\"<>|\\p{Cntrl}]", "_" );
	}//ReplaceSonderzeichen


	/**
	 * A valid file name of at most max characters: forbidden characters replaced, cut to length,
	 * no trailing dots or blanks.
	 */
	public static String GetAllowedFilename( String filename, int max )
	{
		// Unlike ReplaceSonderzeichen, umlauts are kept.
		String result = StringHelper.GetText( filename ).replaceAll( "[\\\\/:*?\"<>|\\p{Cntrl}]", "_" );
		result = StringHelper.TextBegrenzen( result, max );
		// Dots and blanks are stripped after cutting, so the result can be shorter than max: a cut
		// to "ab. " gives "ab".
		return result.replaceAll( "[. ]+$", "" );
	}//GetAllowedFilename


	/**
	 * Creates the folder and its parents; true when it exists afterwards.
	 */
	public static boolean MakeDir( String path )
	{
		File dir = new File( path );
		// mkdirs gives false for an existing folder, so isDirectory decides; an existing plain
		// file gives false.
		return dir.mkdirs() || dir.isDirectory();
	}//MakeDir


	/**
	 * SHA-256 of the file's content as hex text.
	 */
	public static String GetCheckSum( File file ) throws IOException
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance( "SHA-256" );
			// The whole file is read into memory; the result is 64 lowercase hex digits.
			return HexFormat.of().formatHex( digest.digest( Files.readAllBytes( file.toPath() ) ) );
		}
		catch ( NoSuchAlgorithmException e )
		{
			// Every Java platform must provide SHA-256, so this wrap is not reached in practice.
			throw new IOException( e );
		}
	}//GetCheckSum

}//class
