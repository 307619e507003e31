/*
 * Carries a user's UID, name and password together with one file's content, held as a Base64
 * string so the bytes travel with the other fields. writeFile decodes that string back to disk.
 * setFileBase64 and setPassword return this so calls can be chained.
 */
package de.zenlatro.bea;

import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Base64;

public class BeaConnectionParam
{

	ZenlatroUID m_uid         = ZenlatroUID.NullID();
	String     m_file_base64 = "";
	String     m_pw          = "";
	String     m_username    = "";

	public BeaConnectionParam( ZenlatroUID uid, String name )
	{
		m_uid = uid;
		m_username = name;
	}//BeaConnectionParam

	public BeaConnectionParam setFileBase64( File file ) throws Exception
	{
		try (FileInputStream fis = new FileInputStream( file )) {
			byte[] fileBytes = new byte[(int) file.length()];
			int bytesRead = 0;
			// A single read may return fewer bytes than requested, so the loop keeps reading at
			// the advanced offset until the buffer is full.
			while ( bytesRead < fileBytes.length )
			{
				bytesRead += fis.read( fileBytes, bytesRead, fileBytes.length - bytesRead );
			}
			m_file_base64 = Base64.getEncoder()
					.encodeToString( fileBytes );
		}
		return this;
	}//setFileBase64


	public BeaConnectionParam setPassword( String password )
	{
		m_pw = password;
		return this;
	}//setPassword


	public void writeFile( File file ) throws Exception
	{
		try (FileOutputStream fos = new FileOutputStream( file )) {
			// An unset m_file_base64 is the empty string, which decodes to zero bytes, so
			// writeFile then creates an empty file.
			byte[] fileBytes = Base64.getDecoder()
					.decode( m_file_base64 );
			fos.write( fileBytes );
		}
	}//writeFile

	public String getPw()
	{
		return m_pw;
	}//getPw


	public ZenlatroUID getUserUID()
	{
		return m_uid;
	}//getUserUID


	public String getUsername()
	{
		return m_username;
	}//getUsername

}//class
