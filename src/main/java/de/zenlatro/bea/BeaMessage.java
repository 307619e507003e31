/*
 * Holds one received beA message: header data, the structure XML, an HTML view and the
 * attachments, set and read through accessors. The nested enums map the message subject type and
 * the SOAP attachment type to display names, falling back to SONSTIGE and KEINE. Several getters
 * pass their text through LorsaRexHelper.GetLatin, while the raw getters return it unchanged.
 * IsEebRücklaufend hands the stored structure XML to LorsaRexHelper for a check of the root
 * element's name. CreateTempDir must run before GetTempDir, because the folder field stays null
 * until then.
 */
package de.zenlatro.bea;

import de.brak.bea.application.dto.soap.dto.AttachmentTypeSoapDTO;
import de.lorsarex.LorsaRexHelper;
import de.zenlatro.config.local.Config;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Eine gelesene beA-Nachricht, wie ReadMessage sie füllt und BeaMessageHelper sie darstellt.
 */
public class BeaMessage
{
	public enum BeaSubjectTyp
	{
		ALLGEMEINE_NACHRICHT("Allgemeine Nachricht"), SONSTIGE("Nachricht");

		private final String m_name;

		BeaSubjectTyp( String name )
		{
			m_name = name;
		}

		public String GetName()
		{
			return m_name;
		}//GetName

		/**
		 * Matches the constant's name exactly and case-sensitively, not the display name; an
		 * unknown or null type gives SONSTIGE.
		 */
		public static BeaSubjectTyp GetSubjectTyp( String osci_subject_type )
		{
			for (BeaSubjectTyp typ : values())
			{
				if (typ.name().equals(osci_subject_type))
					return typ;
			}
			return SONSTIGE;
		}//GetSubjectTyp
	}

	public enum BeaAttachmentTyp
	{
		/**
		 * KEINE has an empty display name and stands for an attachment of unknown type.
		 */
		SCHRIFTSATZ("Schriftsatz"), ANLAGE("Anlage"), STRUKTURDATENSATZ("Strukturdatensatz"), KEINE("");

		private final String m_name;

		BeaAttachmentTyp( String name )
		{
			m_name = name;
		}

		public String GetName()
		{
			return m_name;
		}//GetName

		/**
		 * Compares against each SOAP constant. ATTACHMENT becomes ANLAGE, and null or any other
		 * type becomes KEINE.
		 */
		public static BeaAttachmentTyp GetAttachmentTyp( AttachmentTypeSoapDTO type )
		{
			if (type == AttachmentTypeSoapDTO.SCHRIFTSATZ)
				return SCHRIFTSATZ;
			if (type == AttachmentTypeSoapDTO.ATTACHMENT)
				return ANLAGE;
			if (type == AttachmentTypeSoapDTO.STRUKTURDATENSATZ)
				return STRUKTURDATENSATZ;
			return KEINE;
		}//GetAttachmentTyp
	}

	/**
	 * One attachment: file name, alias, temp file and type. The strings start as "", and the type
	 * starts as KEINE.
	 */
	public static class BeaAttachment
	{
		String           m_filename            = "";
		String           m_alias               = "";
		/**
		 * Null until a file is set.
		 */
		File             m_attachment_temp_file = null;
		BeaAttachmentTyp m_typ                 = BeaAttachmentTyp.KEINE;

		public String get_filename()
		{
			return m_filename;
		}//get_filename

		public void set_filename( String filename )
		{
			m_filename = filename;
		}//set_filename

		public String get_alias()
		{
			return m_alias;
		}//get_alias

		public void set_alias( String alias )
		{
			m_alias = alias;
		}//set_alias

		public File get_attachment_temp_file()
		{
			return m_attachment_temp_file;
		}//get_attachment_temp_file

		public void set_attachment_temp_file( File file )
		{
			m_attachment_temp_file = file;
		}//set_attachment_temp_file

		public BeaAttachmentTyp get_typ()
		{
			return m_typ;
		}//get_typ

		public void set_typ( BeaAttachmentTyp typ )
		{
			m_typ = typ;
		}//set_typ
	}

	/**
	 * In the shown code, used only to name the temp folder.
	 */
	ZenlatroUID         m_user_uid;
	long                m_message_id;
	/**
	 * Null until CreateTempDir runs.
	 */
	File                m_temp_dir        = null;
	String              m_eigene_safe_id  = "";
	BeaSubjectTyp       m_subject_typ     = BeaSubjectTyp.SONSTIGE;
	String              m_nachricht       = "";
	String              m_subject         = "";
	String              m_sender_safe_id  = "";
	boolean             m_sender_is_justiz = false;
	String              m_postfach_name   = "";
	String              m_sender_name     = "";
	String              m_sender_anschrift = "";
	/**
	 * Holds the time the object was built until a receive date is set.
	 */
	Date                m_empfangs_datum  = new Date();
	String              m_gericht_az      = "";
	String              m_sonst_az        = "";
	/**
	 * Structure XML of the message. An empty value makes IsEebRücklaufend return false and
	 * LorsaRexHelper.GetSchriftgutParam return null.
	 */
	String              m_nachricht_xml   = "";
	String              m_darstellung_html = "";
	/**
	 * get_attachment_list hands out this list itself, so attachments are added through it.
	 */
	List<BeaAttachment> m_attachment_list = new LinkedList<>();

	public BeaMessage( ZenlatroUID user_uid, long message_id )
	{
		m_user_uid = user_uid;
		m_message_id = message_id;
	}//BeaMessage

	/**
	 * Legt den Ordner an, in den die entschlüsselten Anhänge der Nachricht geschrieben werden.
	 */
	public void CreateTempDir()
	{
		// Config.GetTempDir ends with a separator, so the name is appended directly. nanoTime
		// keeps a second read of the same message out of the first one's folder. Example: user uid
		// U and message 42 give <temp>/zenlatro/bea_U_42_<nanoTime>.
		m_temp_dir = new File(Config.GetTempDir() + "bea_" + m_user_uid + "_" + m_message_id + "_" + System.nanoTime());
		m_temp_dir.mkdirs();
	}//CreateTempDir

	public String GetTempDir()
	{
		// Throws NullPointerException if CreateTempDir has not run.
		return m_temp_dir.getAbsolutePath();
	}//GetTempDir

	public boolean IsEebRücklaufend()
	{
		// Gives false for empty or unparsable XML, because the helper catches every exception.
		return LorsaRexHelper.IsLorsaRexEebRücklaufend(m_nachricht_xml);
	}//IsEebRücklaufend

	public long get_message_id()
	{
		return m_message_id;
	}//get_message_id

	/**
	 * Returns the same value as get_message_id.
	 */
	public long GetMessageID()
	{
		return m_message_id;
	}//GetMessageID

	public void set_eigene_safe_id( String safe_id )
	{
		m_eigene_safe_id = safe_id;
	}//set_eigene_safe_id

	public BeaSubjectTyp get_subject_typ()
	{
		return m_subject_typ;
	}//get_subject_typ

	public void set_subject_typ( BeaSubjectTyp subject_typ )
	{
		m_subject_typ = subject_typ;
	}//set_subject_typ

	public String get_nachricht()
	{
		return m_nachricht;
	}//get_nachricht

	public void set_nachricht( String nachricht )
	{
		m_nachricht = nachricht;
	}//set_nachricht

	public String get_subject()
	{
		return m_subject;
	}//get_subject

	public String GetBeaSubject()
	{
		// Characters outside the Latin set are decomposed or dropped, while get_subject keeps the
		// raw text.
		return LorsaRexHelper.GetLatin(m_subject);
	}//GetBeaSubject

	public void set_subject( String subject )
	{
		m_subject = subject;
	}//set_subject

	public String get_sender_safe_id()
	{
		return m_sender_safe_id;
	}//get_sender_safe_id

	public void set_sender_safe_id( String sender_safe_id )
	{
		m_sender_safe_id = sender_safe_id;
	}//set_sender_safe_id

	public void set_sender_is_justiz( boolean sender_is_justiz )
	{
		m_sender_is_justiz = sender_is_justiz;
	}//set_sender_is_justiz

	public String get_postfach_name()
	{
		return m_postfach_name;
	}//get_postfach_name

	public String GetPostfachName()
	{
		// Latin-filtered like GetBeaSubject; get_postfach_name keeps the raw text.
		return LorsaRexHelper.GetLatin(m_postfach_name);
	}//GetPostfachName

	public void set_postfach_name( String postfach_name )
	{
		m_postfach_name = postfach_name;
	}//set_postfach_name

	public String get_sender_name()
	{
		return m_sender_name;
	}//get_sender_name

	public String GetBeaSenderName()
	{
		// Latin-filtered like GetBeaSubject; get_sender_name keeps the raw text.
		return LorsaRexHelper.GetLatin(m_sender_name);
	}//GetBeaSenderName

	public void set_sender_name( String sender_name )
	{
		m_sender_name = sender_name;
	}//set_sender_name

	public String get_sender_anschrift()
	{
		return m_sender_anschrift;
	}//get_sender_anschrift

	public void set_sender_anschrift( String sender_anschrift )
	{
		m_sender_anschrift = sender_anschrift;
	}//set_sender_anschrift

	public Date get_empfangs_datum()
	{
		return m_empfangs_datum;
	}//get_empfangs_datum

	public void set_empfangs_datum( Date empfangs_datum )
	{
		m_empfangs_datum = empfangs_datum;
	}//set_empfangs_datum

	public String get_gericht_az()
	{
		return m_gericht_az;
	}//get_gericht_az

	public void set_gericht_az( String gericht_az )
	{
		m_gericht_az = gericht_az;
	}//set_gericht_az

	public String get_sonst_az()
	{
		return m_sonst_az;
	}//get_sonst_az

	public void set_sonst_az( String sonst_az )
	{
		m_sonst_az = sonst_az;
	}//set_sonst_az

	public String get_nachricht_xml()
	{
		return m_nachricht_xml;
	}//get_nachricht_xml

	public void set_nachricht_xml( String nachricht_xml )
	{
		m_nachricht_xml = nachricht_xml;
	}//set_nachricht_xml

	public String get_darstellung_html()
	{
		return m_darstellung_html;
	}//get_darstellung_html

	public List<BeaAttachment> get_attachment_list()
	{
		// Returns the list itself, not a copy, so changes made by callers change this message.
		return m_attachment_list;
	}//get_attachment_list
}
