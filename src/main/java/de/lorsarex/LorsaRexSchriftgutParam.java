/*
 * Collects a Schriftgut message: a subject line in verfahren_betreff and an ordered list of
 * Dokument entries, with parties and IDs from LorsaRexBase. Documents are added through
 * CreateDocument, which appends the new inner Dokument to documentList before it is configured.
 * The list feeds the HTML table rows, the names of files with an eEb requested, and
 * IsEebAnforderung. CreateEebRücklaufend builds the matching returning eEb with sender and
 * recipient swapped. As in the eEb class, JSON goes through GsonHelper and XML through
 * LorsaRexHelper.GetNachrichtXml.
 */
package de.lorsarex;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.GsonHelper;
import de.zenlatro.core.helper.HtmlHelperCore;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Parameters of a received or outgoing LorsaRex Schriftgut message: the subject line plus the list
 * of documents.
 */
public class LorsaRexSchriftgutParam extends LorsaRexBase
{
	/**
	 * The error text goes into the subject line and the document list stays empty, so a failed
	 * read still shows a message wherever the subject is displayed.
	 */
	public static LorsaRexSchriftgutParam GetReadErrorParam()
	{
		LorsaRexSchriftgutParam param = new LorsaRexSchriftgutParam();
		param.SetError("Fehler beim Lesen des Strukturdatensatzes");
		return param;
	}

	/**
	 * The same placeholder as the eEb variant, without the eEb fields. verfahren_betreff stays ""
	 * and documentList stays empty.
	 */
	public static LorsaRexSchriftgutParam GetUnbekannt()
	{
		LorsaRexSchriftgutParam param = new LorsaRexSchriftgutParam();

		param.absender_nachricht_ID = "";
		param.empfänger_nachricht_ID = "";

		param.bea_sender_name = "";
		param.bea_message_ID = "";
		param.bea_subject = "";
		param.bea_empfang_date = new Date();
		param.bea_postfach_name = "";

		param.setAbsender(new Teilnehmer().SetSonstigeID("Unbekannt"));
		param.setEmpfänger(new Teilnehmer().SetSonstigeID("Unbekannt"));

		return param;
	}

	/**
	 * The error text overwrites the subject line; no other field in this class marks the param as
	 * an error.
	 */
	private void SetError(String error)
	{
		setVerfahren_betreff(error);
	}

							// Lt. Struktur
	public String verfahren_betreff = ""; // Betreffzeile
	/**
	 * A LinkedList keeps insertion order, so rows and name lists come out in the order
	 * CreateDocument was called.
	 */
	public List<Dokument> documentList = new LinkedList<Dokument>();

	// ----------------------------------------------------------------------------------------------------------

	public LorsaRexEebRuecklaufendParam CreateEebRücklaufend()
	{
		// The roles swap: this message's recipient becomes the eEb's sender and the other way
		// round, and the Aktenzeichen swap too. The original sender's message ID becomes the eEb's
		// recipient message ID. The fault ID stays 0, so the result counts as ok until
		// SetFachdatenFailed is called.
		LorsaRexEebRuecklaufendParam rücklauf_param = new LorsaRexEebRuecklaufendParam();
		rücklauf_param.setAbsender(getEmpfänger());
		rücklauf_param.setAbsenderAktenzeichen(getEmpfängerAktenzeichen());
		rücklauf_param.setEmpfänger(getAbsender());
		rücklauf_param.setEmpfängerAktenzeichen(getAbsenderAktenzeichen());
		rücklauf_param.setEmpfängerNachrichtID(getAbsenderNachrichtID());
		rücklauf_param.setEebDate(new Date());
		return rücklauf_param;
	}

	/**
	 * Reads the raw dateiname field rather than getDateiname, so the names come back without the
	 * GetLatin conversion.
	 */
	public List<String> GetAnhangEEBDateinameList()
	{
		List<String> eeb_dateiname_list = new LinkedList<String>();
		for (Dokument dok : documentList)
			if (dok.eeb_angefordert)
				eeb_dateiname_list.add(dok.dateiname);
		return eeb_dateiname_list;
	}

	/**
	 * Builds one HTML table row per document with an eEb requested. The names go in HTML escaped.
	 */
	public String GetEebDokumentRowList()
	{
		StringBuilder string_buffer = new StringBuilder();
		for (Dokument dok : documentList)
		{
			if (!dok.eeb_angefordert)
				continue;

			// Only the name and the file name are escaped. The type comes from the fixed labels of
			// getDokumenttyp.
			string_buffer.append(StringHelper.Format("<tr>" +
			                                         "<td><b>%s</b><br>%s &nbsp;</td>" +
			                                         "<td><br>%s</td>" +
			                                         "</tr>",
			                                         dok.getDokumenttyp(),
			                                         HtmlHelperCore.Escape(dok.getAnzeigename()),
			                                         HtmlHelperCore.Escape(dok.getAnzeigeDateiname())));
		}
		return string_buffer.toString();
	}

	public String GetDokumentRowList()
	{
		StringBuilder string_buffer = new StringBuilder();
		for (Dokument dok : documentList)
		{
			// Unlike GetEebDokumentRowList, this lists every document and marks those with an eEb
			// requested in the second cell.
			String eeb_text = dok.isEeb_angefordert() ? "eEb angefordert" : "";
			string_buffer.append(StringHelper.Format("<tr> <td><b>%s</b><br>%s &nbsp;</td> <td>%s<br>%s</td></tr>",
			                                         dok.getDokumenttyp(),
			                                         HtmlHelperCore.Escape(dok.getAnzeigename()),
			                                         eeb_text,
			                                         HtmlHelperCore.Escape(dok.getAnzeigeDateiname())));
			// A document with a signature file gets an extra row after its own, so n documents, k
			// of them signed, give n+k rows.
			if (dok.isSignaturDatei())
				string_buffer.append(StringHelper.Format("<tr> <td>%s</td> <td>%s</td></tr>", "Signaturdatei", HtmlHelperCore.Escape(dok.getSignatur_dateiname())));
		}
		return string_buffer.toString();
	}

	public enum DokTyp {Sonstige, EDA, Signatur, Klage, Schriftsatz, Anlage, Urteil, Beschluss, Verfügung, Vermerk, Protokoll, Technik, Schreiben, Bescheid}

	/**
	 * This is a non-static inner class, so every Dokument belongs to the LorsaRexSchriftgutParam
	 * that created it.
	 */
	public class Dokument
	{

		private String id = "";
		private String dokumenttyp = ""; // "Klageschrift", "Urteil", ...
		private String anzeigename = ""; // "Ihr Schreiben an das Schreiben"
		private String dateiname = "";
		private String dateityp = "";
		private DokTyp doctyp = DokTyp.Sonstige;

		// zenlatro spezifisch
		private boolean eeb_angefordert = false;
		private String signatur_dateiname = "";

		/**
		 * Display name cut to 200 characters, then converted by GetLatin.
		 */
		public String getAnzeigename()
		{
			return LorsaRexHelper.GetLatin(StringHelper.TextBegrenzen(anzeigename, 200));
		}

		/**
		 * The label comes from doctyp, not from the dokumenttyp string. Technik yields "Techdoc",
		 * and every other constant yields its own name.
		 */
		public String getDokumenttyp()
		{
			switch (doctyp)
			{
				case EDA:
					return "EDA";
				case Signatur:
					return "Signatur";
				case Schriftsatz:
					return "Schriftsatz";
				case Klage:
					return "Klage";
				case Anlage:
					return "Anlage";
				case Urteil:
					return "Urteil";
				case Beschluss:
					return "Beschluss";
				case Verfügung:
					return "Verfügung";
				case Vermerk:
					return "Vermerk";
				case Protokoll:
					return "Protokoll";
				case Technik:
					return "Techdoc";
				case Schreiben:
					return "Schreiben";
				case Bescheid:
					return "Bescheid";
				case Sonstige:
					return "Sonstige";
			}

			return "Sonstige";
		}

		/**
		 * The base name is limited to 30 characters, then the suffix is appended after a dot
		 * before the GetLatin conversion.
		 */
		public String getAnzeigeDateiname()
		{
			String name = StringHelper.TextBegrenzen(FileHelper.GetPureFileName(dateiname), 30);
			String suffix = FileHelper.GetSuffix(dateiname);
			return LorsaRexHelper.GetLatin(name + "." + suffix);
		}

		/**
		 * A document counts as signed as soon as signatur_dateiname is non-empty.
		 */
		public boolean isSignaturDatei()
		{
			return !StringHelper.IsEmpty(signatur_dateiname);
		}

		// -----------------------------------------------------------------------------------------

		public String getId()
		{
			return id;
		}

		/**
		 * Like the other setters of Dokument, this returns this, so calls can be chained.
		 */
		public Dokument setIdFromExtern(String id)
		{
			this.id = id;
			return this;
		}

		/**
		 * The ID is derived from an internal UID through LorsaRexHelper.GetUUDType.
		 * setIdFromExtern, by contrast, stores the ID unchanged.
		 */
		public Dokument setIdFromIntern(ZenlatroUID uid)
		{
			id = LorsaRexHelper.GetUUDType(uid);
			return this;
		}

		public Dokument setDokumenttyp(String dokumenttyp)
		{
			this.dokumenttyp = dokumenttyp;
			return this;
		}

		public Dokument setAnzeigename(String anzeigename)
		{
			this.anzeigename = anzeigename;
			return this;
		}

		/**
		 * The field keeps the raw name, and only this getter applies GetLatin.
		 */
		public String getDateiname()
		{
			return LorsaRexHelper.GetLatin(dateiname);
		}

		public Dokument setDateiname(String dateiname)
		{
			this.dateiname = dateiname;
			return this;
		}

		public String getDateityp()
		{
			return dateityp;
		}

		public Dokument setDateityp(String dateityp)
		{
			this.dateityp = dateityp;
			return this;
		}

		public DokTyp getDoctyp()
		{
			return doctyp;
		}

		public Dokument setDoctyp(DokTyp doctyp)
		{
			this.doctyp = doctyp;
			return this;
		}

		public boolean isEeb_angefordert()
		{
			return eeb_angefordert;
		}

		public Dokument setEeb_angefordert(boolean eeb_angefordert)
		{
			this.eeb_angefordert = eeb_angefordert;
			return this;
		}

		public String getSignatur_dateiname()
		{
			return LorsaRexHelper.GetLatin(signatur_dateiname);
		}

		public Dokument setSignatur_dateiname(String signatur_dateiname)
		{
			this.signatur_dateiname = signatur_dateiname;
			return this;
		}
	}

	/**
	 * The document goes into the list before it is returned, so later setter calls on it show up
	 * in documentList.
	 */
	public Dokument CreateDocument()
	{
		Dokument dok = new Dokument();
		documentList.add(dok);
		return dok;
	}

	/**
	 * dokumenttyp, dateityp and the eEb flag stay at their defaults, so an eEb must be requested
	 * afterwards through setEeb_angefordert.
	 */
	public Dokument CreateDocument(String dateiname, String signatur_dateiname, String anzeigename, ZenlatroUID uid, DokTyp typ)
	{
		Dokument dok = new Dokument();
		documentList.add(dok);
		dok.setDateiname(dateiname);
		dok.setSignatur_dateiname(signatur_dateiname);
		dok.setAnzeigename(anzeigename);
		dok.setIdFromIntern(uid);
		dok.setDoctyp(typ);
		return dok;
	}

	// -----------------------------------------------------------------------------------------

	public String GetGsonString()
	{
		return GsonHelper.GetGsonString(this);
	}

	/**
	 * Same null contract as the eEb variant: null for empty input or any parse exception.
	 */
	public static LorsaRexSchriftgutParam GetGsonObject(String json)
	{
		if (StringHelper.IsEmpty(json))
			return null;

		try
		{
			return de.zenlatro.core.helper.GsonHelper.GetGsonObject(json, LorsaRexSchriftgutParam.class);
		} catch (Exception ex)
		{
			LogHelper.Error(ex);
			return null;
		}
	}

	// ----------------------------------------------------------------------------------------------------------

	public String getVerfahren_betreff()
	{
		return verfahren_betreff;
	}

	public void setVerfahren_betreff(String verfahren_betreff)
	{
		this.verfahren_betreff = verfahren_betreff;
	}

	/**
	 * Returns the list itself, so changes by callers act on this param directly.
	 */
	public List<Dokument> getDocumentList()
	{
		return documentList;
	}

	public void setDocumentList(List<Dokument> documentList)
	{
		this.documentList = documentList;
	}

	// ----------------------------------------------------------------------------------------------------------

	// Ob für mindestens ein Dokument eine eEb angefordert wurde
	public boolean IsEebAnforderung()
	{
		// Stops at the first document with an eEb requested. An empty list gives false.
		for (Dokument dok : documentList)
			if (dok.eeb_angefordert)
				return true;
		return false;
	}

	// -----------------------------------------------------------------------------------------

	public String GetSchriftgutXmlString() throws Exception
	{
		return LorsaRexHelper.GetNachrichtXml(this);
	}

}
