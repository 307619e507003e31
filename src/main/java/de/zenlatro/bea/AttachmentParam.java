/*
 * Holds one attachment's name and file, plus an optional signature file that the chainable
 * SetSigFile adds later.
 */
package de.zenlatro.bea;

import java.io.File;

public class AttachmentParam
{
	String m_anlage_name = "";
	File   m_anlage_file = null;

	File m_anlage_signatur_file = null;

	public AttachmentParam( String anlage_name, File anlage_file )
	{
		m_anlage_name = anlage_name;
		m_anlage_file = anlage_file;
	}

	public AttachmentParam SetSigFile( File anlage_sig_file )
	{
		m_anlage_signatur_file = anlage_sig_file;
		return this;
	}

	public String GetAnlageName()
	{
		return m_anlage_name;
	}

	public File GetAnlageFile()
	{
		return m_anlage_file;
	}

	public File GetAnlageSigFile()
	{
		return m_anlage_signatur_file;
	}

	/**
	 * True only once SetSigFile has been given a non-null file.
	 */
	public boolean IsAnlageSigFile()
	{
		return m_anlage_signatur_file != null;
	}
}
