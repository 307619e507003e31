/*
 * Wraps one logged-in session with the lawyer mailbox service held in m_bea_client. The
 * constructor logs in with a certificate file and password, then reads the own postbox identity
 * into the holder fields, and close or Logout end the session. Instance methods list, move, trash
 * and delete messages, read a message with its attachments into a BeaMessage, resolve and search
 * addresses by SafeID, read journals, and send documents, EDA files and eEBs. Every send method
 * follows the same order: build the kanzlei message and its metadata, resolve the addressee, fill
 * the structured-data param, create and save the attachments, attach the structure XML
 * unencrypted, set recipient certificates, then send.
 */
package de.zenlatro.bea;

import de.zenlatro.bea.KSWUtil.KSWBeaClient;
import de.zenlatro.bea.KSWUtil.KSWMessage;
import de.zenlatro.bea.KSWUtil.KSWSafeId;
import de.zenlatro.bea.KSWUtil.ServiceUtil;
import de.zenlatro.config.database.ServerConfig;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroException;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.HtmlHelperCore;
import de.zenlatro.core.helper.IProtokollHandler;
import de.zenlatro.core.helper.ListHelper;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.brak.bea.application.dto.common.MetaData;
import de.brak.bea.application.dto.converter.DateConverterUtil;
import de.brak.bea.application.dto.converter.RecipientConverterUtil;
import de.brak.bea.application.dto.rest.MessageDTO;
import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.soap.dto.AddresseeSoapDTO;
import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.AttachmentTypeSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderTypeSoapDTO;
import de.brak.bea.application.dto.soap.dto.IdentitySoapDTO;
import de.brak.bea.application.dto.soap.dto.IdentityTypeSoapDTO;
import de.brak.bea.application.dto.soap.dto.JournalSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageOverviewSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.brak.bea.application.dto.soap.types.BeaFault;
import de.brak.bea.application.dto.soap.types.GetFolderOverviewResponse;
import de.brak.bea.application.dto.soap.types.GetFolderStructureResponse;
import de.brak.bea.application.dto.soap.types.GetMessageJournalResponse;
import de.brak.bea.application.dto.soap.types.GetPostboxJournalResponse;
import de.brak.bea.application.dto.soap.types.SearchAddresseeResponse;
import de.governikus.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.lorsarex.LorsaRex;
import de.lorsarex.LorsaRexBase;
import de.lorsarex.LorsaRexEebRuecklaufendParam;
import de.lorsarex.LorsaRexHelper;
import de.lorsarex.LorsaRexSchriftgutParam;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class BeaHelper implements AutoCloseable
{
	/**
	 * Upper bound for attachment alias names; GetNormalizedAliasName cuts longer names to this
	 * many characters.
	 */
	private static final int MAX_ALIAS_LEN = 90;
	/**
	 * Derived from the alias limit minus six, so it evaluates to 84.
	 */
	private static final int MAX_FILENAME_LEN = (MAX_ALIAS_LEN - 6);
	/**
	 * Raw journal event strings; GetBeaJournalEvent compares an entry's event type against these
	 * three, and every other string becomes not_supported.
	 */
	public static final String MESSAGE_DELETE_EVENT = "POSTBOX_LOESCHEN_NACHRICHT";
	public static final String MESSAGE_START_EVENT = "POSTBOX_NACHRICHT_VERSENDET_BENUTZER_START";
	public static final String MESSAGE_SEND_EVENT = "POSTBOX_NACHRICHT_VERSENDET_BENUTZER";
	/**
	 * Reference name of the structured-data XML attachment: the send methods upload the XML under
	 * this name, and IsLorsaRexNachricht recognises incoming ones by an exact match on it.
	 */
	public static final String LORSAREX_NACHRICHT_XML = "lorsarex_nachricht.xml";

	/**
	 * Result of a successful send: the message id the service assigned plus the structured-data
	 * param that went out with it, so a caller can store it as JSON.
	 */
	public static class BeaResultParam
	{
		public BeaResultParam(Long message_id_, LorsaRexSchriftgutParam schriftgutParam_)
		{
			message_id = message_id_;
			schriftgutParam = schriftgutParam_;
		}
		/**
		 * Leaves schriftgutParam null, in which case GetSchriftgutParamJson returns an empty
		 * string.
		 */
		public BeaResultParam(Long message_id_)
		{
			message_id = message_id_;
		}
		
		public Long message_id = 0L;
		public LorsaRexSchriftgutParam schriftgutParam = null;
		/**
		 * Returns an empty string rather than null when no param was stored.
		 */
		public String GetSchriftgutParamJson()
		{
			if (schriftgutParam == null)
				return "";
			return schriftgutParam.GetGsonString();
		}
	}

	/**
	 * Local categories for the service's identity types: two specific ones, Sonstige for
	 * everything else, and All, which only has meaning for searches.
	 */
	public enum IdentType
	{
		/**
		 * String gleich "Anwalt".
		 */
		Anwalt,
		/**
		 * String gleich "Justiz".
		 */
		Justiz,
		/**
		 * String gleich "Sonstige".
		 */
		Sonstige,
		/**
		 * String gleich "All", darf nur bei Suche verwendet werden. Umfasst ALLE
		 * Identities.
		 */
		All;

		/**
		 * Only RECHTSANWALT and JUSTIZ get their own category; every other identity type falls to
		 * Sonstige. The argument must not be null, because a switch on a null enum throws
		 * NullPointerException.
		 */
		public static IdentType GetIdentTyp(IdentityTypeSoapDTO type)
		{
			switch (type)
			{
				case RECHTSANWALT:
					return IdentType.Anwalt;
				case JUSTIZ:
					return IdentType.Justiz;
				default:
					return IdentType.Sonstige;
			}
		}

		public boolean IsNotAll()
		{
			return !IsAll();
		}
		public boolean IsJustiz()
		{
			return this.equals(Justiz);
		}
		public boolean IsAnwalt()
		{
			return this.equals(Anwalt);
		}
		public boolean IsAll()
		{
			return this.equals(All);
		}
		public boolean IsSonstige()
		{
			return this.equals(Sonstige);
		}

		/**
		 * Expands a category back into the service types it covers, for use in searches: Sonstige
		 * yields ten types, Justiz and Anwalt one each.
		 */
		public List<IdentityTypeSoapDTO> GetBeaIdentType()
		{
			switch (this)
			{
				case Justiz:
					return ListHelper.GetList(IdentityTypeSoapDTO.JUSTIZ);
				case Anwalt:
					return ListHelper.GetList(IdentityTypeSoapDTO.RECHTSANWALT);
				case Sonstige:
					return ListHelper.GetList(IdentityTypeSoapDTO.ANWALTSGERICHT, IdentityTypeSoapDTO.BEA_ANWENDUNG,
							IdentityTypeSoapDTO.BENUTZER, IdentityTypeSoapDTO.BRAK,
							IdentityTypeSoapDTO.EHEMALIGER_POSTFACHBESITZER, IdentityTypeSoapDTO.MITARBEITER,
							IdentityTypeSoapDTO.NICHT_RECHTSANWALT_BEVOLLMAECHTIGTER, IdentityTypeSoapDTO.RAK,
							IdentityTypeSoapDTO.SCHLICHTUNGSSTELLE, IdentityTypeSoapDTO.SYSTEMBENUTZER);
			}
			// Reached only by All, which no case matches, so All yields the same one-element list
			// as Justiz.
			return ListHelper.GetList(IdentityTypeSoapDTO.JUSTIZ);
		}

		/**
		 * Display text for the category; All, and any value no case matches, give "Unbestimmt".
		 */
		public String GetText()
		{
			switch (this)
			{
				case All:
					return "Unbestimmt";
				case Anwalt:
					return "Rechtsanwalt";
				case Justiz:
					return "Justiz";
				case Sonstige:
					return "Sonstige";
			}
			return "Unbestimmt";
		}
	}

	/**
	 * Flat address record built from either of the two service DTOs. Text fields pass through
	 * StringHelper.GetText, the name comes from the blank-name fallback helpers, and the SafeID is
	 * copied unchanged.
	 */
	public static class BeaAdressParam
	{
		/**
		 * Built from a full identity lookup; note that the phone comes from getPhone here but from
		 * getPhoneNumber in the addressee constructor.
		 */
		public BeaAdressParam(IdentitySoapDTO identity)
		{
			this.m_safe_id = identity.getSafeId();
			// Uses the family name when the name is blank; unlike the other fields this value is
			// not passed through GetText.
			this.m_name = BeaHelper.GetIdentityName(identity);
			this.m_itenttype = IdentType.GetIdentTyp(identity.getType());
			this.m_vorname = StringHelper.GetText(identity.getFirstName());
			this.m_phone = StringHelper.GetText(identity.getPhone());
			this.m_fax = StringHelper.GetText(identity.getFax());

			this.m_street = StringHelper.GetText(identity.getStreet());
			this.m_streetnumber = StringHelper.GetText(identity.getStreetNumber());
			this.m_plz = StringHelper.GetText(identity.getPostalCode());
			this.m_ort = StringHelper.GetText(identity.getCity());
			this.m_titel = StringHelper.GetText(identity.getTitle());

			this.m_validated = true;
		}

		public BeaAdressParam(AddresseeSoapDTO identity)
		{
			this.m_safe_id = identity.getSafeId();
			this.m_name = BeaHelper.GetAddresseeName(identity);
			this.m_itenttype = IdentType.GetIdentTyp(identity.getType());
			this.m_vorname = StringHelper.GetText(identity.getFirstName());
			this.m_phone = StringHelper.GetText(identity.getPhoneNumber());
			this.m_fax = StringHelper.GetText(identity.getFax());

			this.m_street = StringHelper.GetText(identity.getStreet());
			this.m_streetnumber = StringHelper.GetText(identity.getStreetNumber());
			this.m_plz = StringHelper.GetText(identity.getPostalCode());
			this.m_ort = StringHelper.GetText(identity.getCity());
			this.m_titel = StringHelper.GetText(identity.getTitle());

			this.m_validated = true;
		}

		public String GetSafeID()
		{
			return m_safe_id;
		}

		private String m_safe_id = "";

		/**
		 * Three lines, "first last", "street number", "plz ort"; trim strips only outer
		 * whitespace, so an empty inner field leaves a stray space. Example: Max, Muster,
		 * Hauptstr, 5, 10115, Ort gives "Max Muster\nHauptstr 5\n10115 Ort".
		 */
		public String GetVornameNameOrt()
		{
			return StringHelper.Format("%s %s\n%s\n%s %s", m_vorname, m_name, m_street + " " + m_streetnumber, m_plz, m_ort).trim();
		}
		/**
		 * One line in the form "street number, plz ort", for example "Hauptstr 5, 10115 Ort".
		 */
		public String GetAnschriftOrt()
		{
			return StringHelper.Format("%s, %s %s", m_street + " " + m_streetnumber, m_plz, m_ort).trim();
		}
		/**
		 * Trimmed, so a missing first name does not leave a leading space.
		 */
		public String GetVornameName()
		{
			return (m_vorname + " " + m_name).trim();
		}
		public String GetTitel()
		{
			return m_titel;
		}
		public String GetVorname()
		{
			return m_vorname;
		}
		public String GetName()
		{
			return m_name;
		}
		public String GetStrasse()
		{
			return m_street;
		}
		public String GetHausnummer()
		{
			return m_streetnumber;
		}
		/** Rechtsanwalt, Justiz, Sonstige, usw.. */
		public String GetTypName()
		{
			// Display text of the category, e.g. "Rechtsanwalt" for Anwalt.
			return m_itenttype.GetText();
		}
		public String GetStrasseHausnummer()
		{
			return (m_street + " " + m_streetnumber).trim();
		}
		public String GetPlz()
		{
			return m_plz;
		}
		public String GetOrt()
		{
			return m_ort;
		}
		public boolean IsJustiz()
		{
			return m_itenttype.IsJustiz();
		}

		public String m_vorname = "";
		public String m_name = "";
		public String m_phone = "";
		public String m_fax = "";
		public String m_street = "";
		public String m_streetnumber = "";
		public String m_plz = "";
		public String m_ort = "";
		public String m_titel = "";
		/**
		 * Defaults to Sonstige, but both constructors overwrite it through GetIdentTyp.
		 */
		public IdentType m_itenttype = IdentType.Sonstige; // Anwalt, sonstige,
		                                                   // justiz

		public boolean m_validated = false;
	}
	
	/**
	 * Local classification of journal entries; not_supported covers every event string that is not
	 * one of the three constants.
	 */
	public enum JournalEventType
	{
		message_start,
		message_sendet,
		message_deleted,
		not_supported
	}
	
	/**
	 * Non-static inner class, so instances exist only through a BeaHelper; GetBeaJournalEvent
	 * creates them, and GetBeaJournal or GetTestMessageEvent fill the package-visible fields
	 * afterwards.
	 */
	public class BeaJournalEvent
	{
		JournalEventType m_event = JournalEventType.not_supported;
		Date m_date = null;
		/**
		 * Defaults to 0; GetBeaJournalEvent returns no event at all for entries without a non-zero
		 * message id, so kept events carry a real id.
		 */
		Long m_message_id = 0L;
		String m_event_string = "";
		/**
		 * Set only by GetBeaJournal and only when the journal supplies a display name; GetTarget
		 * passes it through GetText.
		 */
		String m_target_name;
		
		BeaJournalEvent(JournalEventType type)
		{
			m_event = type;
		}

		public boolean IsSended()
		{
			return m_event.equals(JournalEventType.message_sendet); 
		}
		
		public boolean IsStart()
		{
			return m_event.equals(JournalEventType.message_start); 
		}

		public boolean IsDeleted()
		{
			return m_event.equals(JournalEventType.message_deleted); 
		}

		public long GetMessageId()
		{
			return m_message_id; 
		}
		public String GetTarget()
		{
			return StringHelper.GetText(m_target_name); 
		}
		
		public Date GetDate()
		{
			return m_date; 
		}
		public boolean IsMessageId(long message_id)
		{
			return m_message_id.longValue() == message_id; 
		}
		
		/**
		 * Prints the raw event string followed by a German explanation for the three known types;
		 * unknown types show the raw string alone.
		 */
		@Override
		public String toString()
		{
			switch (m_event)
			{
				case message_deleted:
					return StringHelper.Format("%s (Nachricht wurde gelöscht)", m_event_string);
				case message_sendet:
					return StringHelper.Format("%s (Nachricht wurde versendet)", m_event_string);
				case message_start:
					return StringHelper.Format("%s (Nachrichtenversand wurde gestartet)", m_event_string);
				default:
					return StringHelper.Format("%s", m_event_string);
			}
		}
		
		/**
		 * Same mapping as toString but only the explanation text; unknown events fall back to the
		 * raw event string.
		 */
		public String GetEvent()
		{
			switch (m_event)
			{
				case message_deleted:
					return "Nachricht wurde gelöscht";
				case message_sendet:
					return "Nachricht wurde erfolgreich versendet";
				case message_start:
					return "Nachrichtenversand wurde gestartet";
				default:
					return StringHelper.Format("%s", m_event_string);
			}
		}
		
		/**
		 * Joins the date part and time part with '-', then appends the message id and the event
		 * text from GetEvent.
		 */
		public String GetLogString()
		{
			return StringHelper.Format("%s MessageID: %s %s", StringHelper.datum_ohne_zeit(GetDate()) + "-" + StringHelper.zeit_ohne_datum_lang(GetDate()), GetMessageId(), GetEvent());
		}
		
		private String GetOriginEvent()
		{
			return m_event_string;
		}
		
	}

	/**
	 * Session client created and logged in by the constructor; every instance method goes through
	 * it, and close logs it out.
	 */
	private KSWBeaClient m_bea_client = null;
	/**
	 * Owner fields, filled once by ReadPostboxName from the own identity; SetAbsenderEmpfänger
	 * builds the sender ID from them and GetPostboxSafeId returns them.
	 */
	private String m_inhaber_titel = "";
	private String m_inhaber_vorname = "";
	private String m_inhaber_name = "";
	private String m_inhaber_strasse = "";
	private String m_inhaber_strasse_nr = "";
	private String m_inhaber_plz = "";
	private String m_inhaber_ort = "";
	/**
	 * Text form of the own SafeID, set in the constructor; ReadMessage copies it into each
	 * BeaMessage as its own SafeID, and SetAbsenderEmpfänger appends it to the sender ID.
	 */
	private String m_safe_id_text = "";
	private KSWSafeId m_safe_id = null;
	/**
	 * Owner uid handed to every BeaMessage that ReadMessage creates; it stays NullID only until
	 * the constructor finishes.
	 */
	private ZenlatroUID m_user_uid = ZenlatroUID.NullID();
	
	/**
	 * User name of the own identity, set by ReadPostboxName and copied into read messages as the
	 * postbox name.
	 */
	private String m_postbox_name;

	@Deprecated
	public static final String HTTPS_BEA_SCHULUNG_WSDL_V2 = "https://schulung-ksw.bea-brak.de";
	@Deprecated
	public static final String HTTPS_BEA_WSDL_V2 = "https://ksw.bea-brak.de";

	@Deprecated
	public static final String HTTPS_BEA_SCHULUNG_WSDL_V1 = "https://schulung-ksw.bea-brak.de/bea/BeAPortType/BeAServiceV1?wsdl";
	@Deprecated
	public static final String HTTPS_BEA_WSDL_V1 = "https://ksw.bea-brak.de/bea/BeAPortType/BeAServiceV1?wsdl";
	@Deprecated
	public static final String HTTPS_BEA_SCHULUNG_WSDL_V5 = "https://schulung-ksw.bea-brak.de/bea/BeAPortType/BeAServiceV5?wsdl";
	@Deprecated
	private static final String HTTPS_BEA_WSDL_V5 = "https://ksw.bea-brak.de";
	@Deprecated
	private static final String HTTPS_BEA_SCHULUNG_WSDL_V6 = "https://schulung-ksw.bea-brak.de/bea/BeAPortType/BeAServiceV6?wsdl";
	@Deprecated
	private static final String HTTPS_BEA_WSDL_V6 = "https://ksw.bea-brak.de";
	@Deprecated
	private static final String HTTPS_BEA_SCHULUNG_WSDL_V7 = "https://schulung-ksw.bea-brak.de/bea/BeAPortType/BeAServiceV7?wsdl";
	@Deprecated
	private static final String HTTPS_BEA_WSDL_V7 = "https://ksw.bea-brak.de";
	@Deprecated
	private static final String HTTPS_BEA_SCHULUNG_WSDL_V8 = "https://schulung-ksw.bea-brak.de/bea/BeAPortType/BeAServiceV8?wsdl";
	@Deprecated
	private static final String HTTPS_BEA_WSDL_V8 = "https://ksw.bea-brak.de";
	private static final String HTTPS_BEA_SCHULUNG_WSDL_V9 = "https://schulung-ksw.bea-brak.de/bea/BeAPortType/BeAServiceV9?wsdl";
	private static final String HTTPS_BEA_WSDL_V9 = "https://ksw.bea-brak.de";
  /**
   * Base addresses picked by GetBeaWSDL_V10, which GetBeaClient passes to Login.
   */
  private static final String HTTPS_BEA_SCHULUNG_WSDL_V10 = "https://schulung-ksw.bea-brak.de";
  private static final String HTTPS_BEA_WSDL_V10 = "https://ksw.bea-brak.de";
  
	/**
	 * Creates a client and logs it in against the endpoint chosen by GetBeaWSDL_V10; a login
	 * failure propagates, so no client comes back unless Login returned normally.
	 */
	private static KSWBeaClient GetBeaClient(File certificate_file, String passwort) throws Exception
	{
		KSWBeaClient ksw_bea_client = new KSWBeaClient();
		ksw_bea_client.Login(GetBeaWSDL_V10(), certificate_file, passwort);
		return ksw_bea_client;
	}

  @Deprecated
	public static String GetBeaWSDL_V5()
	{
		if (ServerConfig.GetConfig().IsBeaSchulung())
		{
			LogHelper.Log("Bea Schulung eingerichtet");
			return HTTPS_BEA_SCHULUNG_WSDL_V5;
		}
		return HTTPS_BEA_WSDL_V5;
	}

  @Deprecated
	public static String GetBeaWSDL_V6()
	{
		if (ServerConfig.GetConfig().IsBeaSchulung())
		{
			LogHelper.Log("Bea Schulung eingerichtet");
			return HTTPS_BEA_SCHULUNG_WSDL_V6;
		}
		return HTTPS_BEA_WSDL_V6;
	}

  @Deprecated
	public static String GetBeaWSDL_V7()
	{
		if (ServerConfig.GetConfig().IsBeaSchulung())
		{
			LogHelper.Log("Bea Schulung eingerichtet");
			return HTTPS_BEA_SCHULUNG_WSDL_V7;
		}
		return HTTPS_BEA_WSDL_V7;
	}
	
  @Deprecated
	public static String GetBeaWSDL_V8()
	{
		if (ServerConfig.GetConfig().IsBeaSchulung())
		{
			LogHelper.Log("Bea Schulung eingerichtet");
			return HTTPS_BEA_SCHULUNG_WSDL_V8;
		}
		return HTTPS_BEA_WSDL_V8;
	}

	public static String GetBeaWSDL_V9()
	{
		if (ServerConfig.GetConfig().IsBeaSchulung())
		{
			LogHelper.Log("Bea Schulung eingerichtet");
			return HTTPS_BEA_SCHULUNG_WSDL_V9;
		}
		return HTTPS_BEA_WSDL_V9;
	}

  /**
   * Chooses the training or production endpoint from the server configuration flag and logs each
   * time the training endpoint is chosen.
   */
  public static String GetBeaWSDL_V10()
  {
    if (ServerConfig.GetConfig().IsBeaSchulung())
    {
      LogHelper.Log("Bea Schulung eingerichtet");
      return HTTPS_BEA_SCHULUNG_WSDL_V10;
    }
    return HTTPS_BEA_WSDL_V10;
  }

	private static KSWSafeId ReadPostboxSafeID(KSWBeaClient bea_client)
	{
		return bea_client.GetLoginUserSafeID();
	}

	/**
	 * Looks up the identity for the given SafeID and copies name, title, address and user name
	 * into the owner fields; if the lookup throws BeaFault, none of the fields change.
	 */
	public void ReadPostboxName(KSWBeaClient bea_client, KSWSafeId safeId) throws BeaFault
	{
		IdentitySoapDTO identity = bea_client.GetIdentity(safeId);
		StringHelper.GetText(identity.getFamilyName());
		m_inhaber_name = StringHelper.GetText(GetIdentityName(identity));
		m_inhaber_vorname = StringHelper.GetText(identity.getFirstName());
		m_inhaber_titel = StringHelper.GetText(identity.getTitle());
		m_inhaber_strasse = StringHelper.GetText(identity.getStreet());
		m_inhaber_strasse_nr = StringHelper.GetText(identity.getStreetNumber());
		m_inhaber_plz = StringHelper.GetText(identity.getPostalCode());
		m_inhaber_ort = StringHelper.GetText(identity.getCity());
		m_postbox_name = StringHelper.GetText(identity.getUserName());
	}

	/**
	 * Returns the ids of all inbox messages in the order the folder overview lists them; this
	 * costs two service calls, one for the folder structure and one for the overview.
	 */
	public List<Long> GetAllMessagesFromInbox() throws Exception
	{
		FolderSoapDTO inbox = GetInbox();
		GetFolderOverviewResponse folderOverview = m_bea_client.GetFolderOverview(inbox);

		List<Long> message_id_list = new LinkedList<Long>();
		for (MessageOverviewSoapDTO message : folderOverview.getFolderOverview().getMessageOverview())
		{
			message_id_list.add(message.getMessageId());
		}
		return message_id_list;
	}

	/**
	 * Same as the full inbox listing, but the overview is limited by from_date, and the count is
	 * logged when debug logging is on.
	 */
	public List<Long> GetMessagesFromInbox(MyCalendar from_date) throws Exception
	{
		FolderSoapDTO inbox = GetInbox();
		GetFolderOverviewResponse folderOverview = m_bea_client.GetFolderOverview(inbox, from_date.GetDate());

		List<Long> message_id_list = new LinkedList<Long>();
		for (MessageOverviewSoapDTO message : folderOverview.getFolderOverview().getMessageOverview())
		{
			message_id_list.add(message.getMessageId());
		}
		if (LogHelper.LOG_DEBUG)
			LogHelper.Log("Found " + message_id_list.size() + " messages for Inbox ab " + from_date.GetDatumUmZeitUhr());
		return message_id_list;
	}

	/**
	 * Resolves the folder by exact name first; GetFolder throws IOException when no folder has
	 * that name, so nothing is listed.
	 */
	public List<Long> GetAllMessagesFromFolder(String folder) throws Exception
	{
		FolderSoapDTO inbox = GetFolder(folder);
		GetFolderOverviewResponse folderOverview = m_bea_client.GetFolderOverview(inbox);

		List<Long> message_id_list = new LinkedList<Long>();
		for (MessageOverviewSoapDTO message : folderOverview.getFolderOverview().getMessageOverview())
		{
			message_id_list.add(message.getMessageId());
		}
		if (LogHelper.LOG_DEBUG)
			LogHelper.Log("Found " + message_id_list.size() + " messages for Inbox all times");
		return message_id_list;
	}

	/** Einzeln in den Papierkorb verschieben */
	public int MoveMessagesToTrash(List<Long> delete_list)
	{
		// Moves each id in its own call; a failure is logged and skipped so the remaining ids
		// still go, and the result counts only calls that did not throw. Example: three ids where
		// the second throws gives 2.
		int deleted = 0;
		for (Long message_delete_id : delete_list)
		{
			try
			{
				MoveMessageToTrash(message_delete_id);
				deleted++;
			} catch (Exception e)
			{
				LogHelper.Error(e);
			}
		}
		return deleted;
	}

	public boolean MoveMessageToTrash(Long message_id) throws Exception
	{
		// Unlike the list variant, exceptions reach the caller, and the client's boolean is
		// returned unchanged.
		return m_bea_client.MoveMessageToTrash(message_id);
	}

	/** Einzeln in einen Ordner verschieben */
	public int MoveMessagesToFolder(List<Long> delete_list, String folder)
	{
		// Same per-id pattern as the trash loop: failures are logged and skipped, and the count
		// includes every call that did not throw, whatever boolean the client returned.
		int deleted = 0;
		for (Long message_delete_id : delete_list)
		{
			try
			{
				MoveMessageToFolder(message_delete_id, folder);
				deleted++;
			} catch (Exception e)
			{
				LogHelper.Error(e);
			}
		}
		return deleted;
	}

	public boolean MoveMessageToFolder(Long message_id, String folder) throws Exception
	{
		return m_bea_client.MoveMessageToFolder(message_id, folder);
	}

	public int DeleteMessages(List<Long> delete_list)
	{
		// Counts ids whose DeleteMessage call did not throw; the boolean from the client does not
		// affect the count.
		int deleted = 0;
		for (Long message_delete_id : delete_list)
		{
			try
			{
				DeleteMessage(message_delete_id);
				deleted++;
			} catch (Exception e)
			{
				LogHelper.Error(e);
			}
		}
		return deleted;
	}

	private boolean DeleteMessage(Long message_delete_id) throws Exception
	{
		return m_bea_client.DeleteMessage(message_delete_id);
	}

	/**
	 * Fetches the message, gets its kanzlei payload, and builds a BeaMessage with its own temp
	 * directory. Subject, body and sender are copied, the sender address is resolved, the
	 * structure XML is inspected for a returning eEB, and finally every kept attachment is
	 * downloaded into the temp directory.
	 */
	public BeaMessage ReadMessage(long message_id) throws Exception
	{
		MessageResponseSoapDTO message = m_bea_client.GetMessage(message_id);
		KanzleiMessage kanzleimessage = m_bea_client.GetKanzleiMessage(message);
		
		LogHelper.LogDebug("subject: " + kanzleimessage.getSubject());
		LogHelper.LogDebug("body: " + kanzleimessage.getBody());
		LogHelper.LogDebug("aktenzeichen Absender: " + kanzleimessage.getMetaData().getReferenceNumberRecipient());
		LogHelper.LogDebug("aktenzeichen empfänger: " + kanzleimessage.getMetaData().getReferenceNumberSender());
		LogHelper.LogDebug("eeb angefordert: " + kanzleimessage.getMetaData().getEebAngefordert());
		
		BeaMessage bea_message = new BeaMessage(m_user_uid, message_id);
		// The temp directory must exist before ReadAttachment writes attachment files into it.
		bea_message.CreateTempDir();
		bea_message.set_eigene_safe_id(m_safe_id_text);
		bea_message.set_subject_typ(BeaMessage.BeaSubjectTyp.GetSubjectTyp(kanzleimessage.getOsciSubjectType()));
		bea_message.set_nachricht(StringHelper.GetText(kanzleimessage.getBody()));
		bea_message.set_subject(StringHelper.GetText(kanzleimessage.getSubject()));
		bea_message.set_sender_safe_id(StringHelper.GetText(kanzleimessage.getMetaData().getSender().getSafeId()));
		// The Justiz flag comes from the SafeID text pattern in IsJustiz, not from an identity
		// lookup.
		bea_message.set_sender_is_justiz(IsJustiz(bea_message.get_sender_safe_id()));
		bea_message.set_postfach_name(GetPostboxName());
		// GetAdressFromSafeID returns null when both lookups fail; then only the sender name from
		// the message metadata is set and no address is set.
		BeaAdressParam sender_adress = GetAdressFromSafeID(bea_message.get_sender_safe_id());
		if (sender_adress != null)
		{
			bea_message.set_sender_name(sender_adress.GetVornameName());
			bea_message.set_sender_anschrift(sender_adress.GetAnschriftOrt());
		}
		else
			bea_message.set_sender_name(kanzleimessage.getMetaData().getSender().getName());

		MetaData metadata = kanzleimessage.getMetaData();
		bea_message.set_empfangs_datum(metadata.getReceived());
		bea_message.set_gericht_az(metadata.getReferenceNumberRecipient());
		bea_message.set_sonst_az(metadata.getReferenceNumberSender());

		bea_message.set_sonst_az(metadata.getReferenceNumberRecipient());
		bea_message.set_gericht_az(metadata.getReferenceNumberSender());

		// Debug details go to standard output instead of LogHelper.
		if (LogHelper.LOG_DEBUG)
		{
			System.out.println("bea eeb angefordert: " + metadata.getEebAngefordert());
			System.out.println("bea eeb id: " + metadata.getEebId());
			System.out.println("bea eeb fremd id: " + metadata.getEebFremdId());

			System.out.println("sender safe-id: " + (sender_adress != null ? sender_adress.m_safe_id : bea_message.get_sender_safe_id()));
		}
		
		// First pass over the attachments: only the structure XML is read, to learn whether this
		// message is a returning eEB; its text is also stored on the BeaMessage.
		List<AttachmentSoapDTO> metadata_list = message.getLorsaRexAttachment();
		// Stays false when no attachment is the structure XML; if several matched, the last one
		// would decide.
		boolean is_eeb_rücklaufend = false;
		for (AttachmentSoapDTO attachment : metadata_list)
		{
			if (IsLorsaRexNachricht(attachment))
			{
				String xml_nachricht = ReadLorsaRexNachricht(bea_message, message, attachment);
				System.out.println("xml_nachricht: " + xml_nachricht);
				is_eeb_rücklaufend = LorsaRexHelper.IsLorsaRexEebRücklaufend(xml_nachricht);
			}
		}	
		
		// Second pass downloads attachment data: the structure XML is kept as an attachment only
		// for a returning eEB, while every other attachment is always kept.
		List<AttachmentSoapDTO> attachments_with_data = m_bea_client.GetAttachmentDTOsWithData(message);
		for (AttachmentSoapDTO attachment : attachments_with_data)
		{
			if (IsLorsaRexNachricht(attachment))
			{
				// die LorsaRex-Nachricht wird nur bei rücklaufendem eEB als Anhang übernommen
				if (is_eeb_rücklaufend)
					ReadAttachment(bea_message, message, attachment);
			}
			else
				ReadAttachment(bea_message, message, attachment);
		}
		return bea_message;
	}	
		
	/**
	 * Writes the attachment to a unique file in the configured temp directory, outside the
	 * message's own temp directory, then reads it back as UTF-8 text and stores it on the message.
	 */
	private String ReadLorsaRexNachricht(BeaMessage bea_message, MessageResponseSoapDTO message, AttachmentSoapDTO attachment) throws Exception 
	{
		File temp_file = FileHelper.GetUniqueTempFile(Config.GetTempDir(), "lorsarex_nachricht", "xml");
		m_bea_client.ReadAttachment(message, attachment, temp_file);
		String xml_nachricht = FileHelper.ReadFileText(temp_file, "UTF-8");
		bea_message.set_nachricht_xml(xml_nachricht);
		return xml_nachricht;
	}

	/**
	 * Exact, case-sensitive comparison of the attachment reference with LORSAREX_NACHRICHT_XML.
	 */
	private boolean IsLorsaRexNachricht(AttachmentSoapDTO attachment)
	{
		String filename = StringHelper.GetText(attachment.getReference());
		return LORSAREX_NACHRICHT_XML.equals(filename);
	}

	/**
	 * Stores the attachment under the message temp directory using only the last path element of
	 * its reference, because new File(name).getName() drops directory parts; for example "a/b.pdf"
	 * is written as "b.pdf".
	 */
	public void ReadAttachment(BeaMessage bea_message, MessageResponseSoapDTO message, AttachmentSoapDTO attachment)
			throws Exception
	{
		BeaMessage.BeaAttachment bea_attachment = new BeaMessage.BeaAttachment();
		bea_attachment.set_filename(StringHelper.GetText(attachment.getReference()));
		bea_attachment.set_attachment_temp_file(new File(bea_message.GetTempDir(), new File(bea_attachment.get_filename()).getName()));
		bea_attachment.set_alias(StringHelper.GetText(attachment.getAlias()));
		bea_attachment.set_typ(BeaMessage.BeaAttachmentTyp.GetAttachmentTyp(attachment.getType()));

		m_bea_client.ReadAttachment(message, attachment, bea_attachment.get_attachment_temp_file());
		bea_message.get_attachment_list().add(bea_attachment);

	}
	
	/**
	 * Classifies by lower-case substring match on the SafeID text; a null text throws inside the
	 * try, is logged, and yields false.
	 */
	public static boolean IsJustiz(String safe_id_text)
	{
		try
		{
			return safe_id_text.toLowerCase().contains("govelle") 
				|| safe_id_text.toLowerCase().contains("govello") 
				|| safe_id_text.toLowerCase().contains("justiz");
		}
		catch (Exception e)
		{
			LogHelper.Error1(e);
		}
		return false;
	}

	/**
	 * Probes the session with an identity call; any exception means not connected.
	 */
	public boolean IsConnected()
	{
		try
		{
			return m_bea_client.GetIdentity() != null;
		} catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Returns the first folder of type INBOX in the folder structure and throws BeaFault when none
	 * exists.
	 */
	private FolderSoapDTO GetInbox() throws BeaFault
	{
		GetFolderStructureResponse folder_list = m_bea_client.GetFolderList();

		for (FolderSoapDTO folder : folder_list.getPostbox().getFolder())
		{
			if (folder.getType() == FolderTypeSoapDTO.INBOX)
				return folder;
		}
		throw new BeaFault("Keine INBOX gefunden");
	}

	/**
	 * GetFolder throws instead of returning null for an unknown name, so false comes from the
	 * caught exception, and also from a null name.
	 */
	public boolean IsFolder(String foldername)
	{
		try
		{
			return GetFolder(foldername) != null;
		} catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Exact, case-sensitive name match and the first match wins; a null folder_name throws
	 * NullPointerException on equals.
	 */
	private FolderSoapDTO GetFolder(String folder_name) throws Exception
	{
		GetFolderStructureResponse folder_list = m_bea_client.GetFolderList();

		for (FolderSoapDTO folder : folder_list.getPostbox().getFolder())
		{
			if (folder_name.equals(folder.getName()))
				return folder;
		}
		throw new IOException(StringHelper.Format("beA Postbox enthält keinen Ordner mit dem Namen '%s'", folder_name));
	}

	/**
	 * Folder names in the order the service returns them; duplicate names are kept.
	 */
	public List<String> GetFolderList() throws BeaFault
	{
	  List<String> folder_list = new LinkedList<String>();
	  GetFolderStructureResponse folder_response_list = m_bea_client.GetFolderList();
	  for (FolderSoapDTO folder : folder_response_list.getPostbox().getFolder())
	  {
	    folder_list.add(folder.getName());
	  }
	  return folder_list;
	}

	public String GetInhaberVorname()
	{
		return m_inhaber_vorname;
	}

	public String GetInhaberName()
	{
		return m_inhaber_name;
	}

	public String GetPostboxName()
	{
		return m_postbox_name;
	}

	public String GetPostboxSafeIDText()
	{
		return m_safe_id_text;
	}
	
	/**
	 * Bundles the own SafeID with the owner fields; the type text is fixed to "Rechtsanwalt"
	 * whatever the identity's type.
	 */
	public BeaSafeIdParam GetPostboxSafeId()
	{
	  return new BeaSafeIdParam(GetPostboxSafeIDText(), 
	      m_inhaber_titel, 
	      m_inhaber_vorname, 
	      m_inhaber_name, 
	      m_inhaber_strasse, 
	      m_inhaber_strasse_nr, 
	      m_inhaber_plz, 
	      m_inhaber_ort, 
	      "Rechtsanwalt"); //TODO: aus BeaIdentity auslesen
	}	

	/** Login */
	public BeaHelper(ZenlatroUID user_uid, File certificate_file, String passwort) throws Exception
	{
		// Login has to come first, because reading the SafeID and the identity both use the open
		// session; the user uid is set last.
		m_bea_client = GetBeaClient(certificate_file, passwort);

		KSWSafeId safeId = ReadPostboxSafeID(m_bea_client);
		m_safe_id = safeId;
		ReadPostboxName(m_bea_client, safeId);
		m_safe_id_text = safeId.GetSafeIDText();
		m_user_uid = user_uid; 
	}
	
	/** Logout */
	public void Logout()
	{
		// Catches every Throwable from close, including Errors, and only logs it, whereas close
		// itself rethrows.
		try
		{
			this.close();
		} catch (Throwable e)
		{
			LogHelper.Error1(e);
		}
	}

	@Override
	public void close() throws Exception
	{
		// Does nothing when no client exists; otherwise it ends the session through the client.
		if (m_bea_client != null) 
			m_bea_client.Logout();
	}
	
	@Deprecated
	public BeaResultParam SendDocument(String docname, String eigenes_aktenzeichen, String justiz_aktenzeichen, String safe_id_text, File doc_file, String empfänger_name, List<AttachmentParam> attachment_param_list, IProtokollHandler protokoll, boolean eeb_anfordern, boolean eilt) throws Exception
	{
	  // Maps the loose arguments onto a BeaSendParam; the court file number also serves as the
	  // subject, and eilt chooses between a fixed priority code and LorsaRexBase.NO_SENDUNG_PRIO.
	  BeaSendParam sendParam = new BeaSendParam()
	    .set_docname(docname)
	    .set_eigenes_aktenzeichen(eigenes_aktenzeichen)
	    .set_justiz_aktenzeichen(justiz_aktenzeichen)
	    .set_justiz_betreff(justiz_aktenzeichen)
	    .set_safe_id(safe_id_text)
	    .set_schriftsatz_file(doc_file)
	    .set_attachment_param_list(attachment_param_list)
	    .set_eeb_anfordern(eeb_anfordern)
	    .set_sendung_prio(eilt ? "001" : LorsaRexBase.NO_SENDUNG_PRIO);
	  return SendDocument(sendParam, protokoll);
	}

	/**
	 * Sends one document under the name "00_Dokument.<suffix>" plus numbered attachments with
	 * optional signatures, records each file in the structured-data param, and returns the service
	 * message id with that param.
	 */
	public BeaResultParam SendDocument(BeaSendParam sendParam, IProtokollHandler protokoll) throws Exception
	{
	  // Checked before any service call, so a missing file creates no message.
	  if (!sendParam.get_schriftsatz_file().exists())
	    throw new ZenlatroException("Das Dokumentfile für das Dokument existiert nicht");
		
	  KSWMessage ksw_message = m_bea_client.CreateKSWMessage();
		KanzleiMessage kanzleimessage = ksw_message.get_kanzlei_message();

		kanzleimessage.setOsciSubjectType("ALLGEMEINE_NACHRICHT");
		kanzleimessage.getMetaData().setStructureType(MessageDTO.StructureTypeDTO.SCHRIFTGUTOBJEKT);
		kanzleimessage.setSubject(sendParam.get_justiz_aktenzeichen() + " - " + CheckSubject(sendParam.get_docname()));
		kanzleimessage.setBody(GetMessageBodyText(sendParam.get_docname(), sendParam.get_attachment_param_list()));
		kanzleimessage.getMetaData().setReferenceNumberRecipient(sendParam.get_justiz_aktenzeichen());
		kanzleimessage.getMetaData().setReferenceNumberSender(sendParam.get_eigenes_aktenzeichen());
		kanzleimessage.getMetaData().setSender(m_bea_client.GetRecipientFromPostfach());
		kanzleimessage.getMetaData().setEebAngefordert(sendParam.is_eeb_anfordern());
		kanzleimessage.getMetaData().setConfidential(false);

		// An unknown SafeID makes the lookup throw BeaFault and stops the send; the receiver name
		// is written back into sendParam so SetAbsenderEmpfänger can use it.
		AddresseeSoapDTO receiver = GetAdressee(sendParam.get_safe_id());
		sendParam.set_empfänger_name(receiver.getName());
		
    List<RecipientDTO> addresseeList = new ArrayList<RecipientDTO>();		
    addresseeList.add(RecipientConverterUtil.convertToDTO(receiver));
    kanzleimessage.getMetaData().setAddressee(addresseeList);
    
		LorsaRexSchriftgutParam xml_nachricht_param = new LorsaRexSchriftgutParam();
		xml_nachricht_param.setErstellungszeitpunkt(new Date());
		xml_nachricht_param.setEmpfängerAktenzeichen(sendParam.get_justiz_aktenzeichen());
		xml_nachricht_param.setAbsenderAktenzeichen(sendParam.get_eigenes_aktenzeichen());
		xml_nachricht_param.setVerfahren_betreff(CheckSubject(sendParam.get_justiz_betreff()));
		xml_nachricht_param.setAbsenderNachrichtID(sendParam.get_doc_uid());
		// A priority is written to the XML only when sendParam reports one is set.
		if (sendParam.is_sendiung_prio())
		  xml_nachricht_param.setSendungspriorität(sendParam.get_sendung_prio());
		SetAbsenderEmpfänger(sendParam.get_safe_id(), sendParam.get_empfänger_name(), xml_nachricht_param);
		// The EebId in the metadata is the same value written as AbsenderNachrichtID into the XML.
		kanzleimessage.getMetaData().setEebId(xml_nachricht_param.getAbsenderNachrichtID());
		
    List<AttachmentSoapDTO> attachment_list = new LinkedList<AttachmentSoapDTO>();

    String suffix = FileHelper.GetSuffix(sendParam.get_schriftsatz_file());
    // Keeps the real suffix of the file, so a pdf becomes "00_Dokument.pdf"; the document entry
    // created next uses the same name.
    String filename = "00_Dokument." + suffix;
		AttachmentSoapDTO attachment_schriftsatz = m_bea_client.CreateAttachmentSoapDTO(sendParam.get_schriftsatz_file(), filename, sendParam.get_docname(), AttachmentTypeSoapDTO.SCHRIFTSATZ, ksw_message.get_message_soap_dto());
		attachment_list.add(attachment_schriftsatz);

		LorsaRexSchriftgutParam.Dokument doc = xml_nachricht_param.CreateDocument(filename, "", sendParam.get_docname(), sendParam.get_doc_uid(), LorsaRexSchriftgutParam.DokTyp.Schriftsatz);
    doc.setEeb_angefordert(sendParam.is_eeb_anfordern());
    
    //Anhänge
		int nummer = 1;
    for (AttachmentParam attachmentParam : sendParam.get_attachment_param_list())
    {
      String nummer_00 = StringHelper.FormatInt(nummer, 2);
      
      String anhang_name = attachmentParam.GetAnlageName();
      anhang_name = GetNormalizedAliasName(anhang_name);
      
      File anhang_file = attachmentParam.GetAnlageFile();
			String anhang_file_name = GetNormalizedFileName(nummer_00, anhang_name, anhang_file);
			
			//"ANLAGE_02_Dokumentenname_02.pdf"	
			AttachmentSoapDTO attachment_anlage = m_bea_client.CreateAttachmentSoapDTO(anhang_file, anhang_file_name, anhang_name, AttachmentTypeSoapDTO.ATTACHMENT, ksw_message.get_message_soap_dto());
			attachment_list.add(attachment_anlage);
			
      // A signature travels as a separate attachment named "<attachment file name>.p7s" and is
      // recorded in the XML next to its document; without one the signature name stays empty.
      if (attachmentParam.IsAnlageSigFile())
      {
        String anhang_sigfile_name = anhang_file_name + ".p7s";
        File anhang_sig_file = attachmentParam.GetAnlageSigFile();
        AttachmentSoapDTO attachment_sig = m_bea_client.CreateAttachmentSoapDTO(anhang_sig_file, anhang_sigfile_name, "Signatur", AttachmentTypeSoapDTO.ATTACHMENT, ksw_message.get_message_soap_dto());
        attachment_list.add(attachment_sig);
        
        xml_nachricht_param.CreateDocument(anhang_file_name, anhang_sigfile_name, anhang_name, ZenlatroUID.NullID(), LorsaRexSchriftgutParam.DokTyp.Anlage).setEeb_angefordert(sendParam.is_eeb_anfordern());
      }
      else
      {
        xml_nachricht_param.CreateDocument(anhang_file_name, "", anhang_name, ZenlatroUID.NullID(), LorsaRexSchriftgutParam.DokTyp.Anlage).setEeb_angefordert(sendParam.is_eeb_anfordern());
      }
      nummer++;
    }
    
		// Attachments are saved only after all of them are created; the structure XML is built
		// afterwards and passed to SendMessage in its own list, as an unencrypted attachment.
		MessageResponseSoapDTO message_soap_dto = ksw_message.get_message_soap_dto();
		ServiceUtil serviceUtil = ServiceUtil.getInstance();
		serviceUtil.saveAttachments(message_soap_dto, attachment_list);

		File xml_nachricht_xml_file = LorsaRexHelper.CreateTempXmlFile(xml_nachricht_param);
		AttachmentSoapDTO attachment_xml_nachricht = m_bea_client.CreateUnencryptedAttachmentSoapDTO(xml_nachricht_xml_file, LORSAREX_NACHRICHT_XML, "Strukturdatensatz",
				AttachmentTypeSoapDTO.STRUKTURDATENSATZ,kanzleimessage);

    // Each addressee's certificate is looked up just before sending; this message has exactly one
    // addressee.
    for (RecipientDTO recipient : kanzleimessage.getMetaData().getAddressee())
    {
      recipient.setCertificate(serviceUtil.lookupAddresseeCertificate(recipient.getSafeId()));
    }
		// A false result from SendMessage becomes a ZenlatroException, so callers only ever
		// receive successful results.
		boolean sendet = m_bea_client.SendMessage(message_soap_dto, kanzleimessage, ListHelper.GetList(attachment_xml_nachricht));

		LogHelper.LogDebug("message sendet: " + sendParam.get_docname() + " : " + sendet);
		if (sendet)
			return new BeaResultParam(message_soap_dto.getMessageId(), xml_nachricht_param);
		else
			throw new ZenlatroException(StringHelper.Format("Das Dokument '%s' konnte nicht erfolgreich versendet werden", sendParam.get_docname()));
	}

  /**
   * Builds "ANLAGE_<nr>_<name>_<nr>.<suffix>": special characters are replaced, spaces become '_',
   * the name is cut to 54 characters, the whole is normalized, and then the suffix of the actual
   * file is added. Example: "02", "Vertrag Teil A", x.pdf gives "ANLAGE_02_Vertrag_Teil_A_02"
   * before normalizing, then ".pdf".
   */
  public static String GetNormalizedFileName(String nummer_00, String anhang_name, File anhang_file)
  {
    // Leerzeichen im Dateinamen werden durch '_' ersetzt
    anhang_name = FileHelper.ReplaceSonderzeichen(anhang_name);
    // replaceAll takes a regular expression; a single space matches only plain spaces, not tabs.
    anhang_name = anhang_name.replaceAll(" ", "_");
    
    String anhang_file_name = StringHelper.Format("ANLAGE_%s_%s_%s", nummer_00, 
          StringHelper.TextBegrenzen(anhang_name, 54),
          nummer_00);
    anhang_file_name = StringHelper.RestrictAndNormalize(anhang_file_name) + "." + FileHelper.GetSuffix(anhang_file);
    return anhang_file_name;
  }

  /**
   * Cuts the display name to MAX_ALIAS_LEN, 90 characters.
   */
  public static String GetNormalizedAliasName(String anhang_name)
  {
    // Alias max length is 90
    return StringHelper.TextBegrenzen(anhang_name, MAX_ALIAS_LEN);
  }

  /**
   * Sends a signed brief: a fixed "00_Schriftsatz.pdf" and its ".p7s" signature, both of type
   * SCHRIFTSATZ, plus numbered attachments. Unlike SendDocument, the subject uses the court
   * subject text and the urgent flag follows the priority.
   */
  public BeaResultParam SendSchriftsatzMitSignatur(BeaSendParam sendParam, IProtokollHandler protokoll) throws Exception
  {
    if (!sendParam.get_schriftsatz_file().exists())
      throw new ZenlatroException("Das Dokumentfile für den Schriftsatz existiert nicht");
    
    KSWMessage ksw_message = m_bea_client.CreateKSWMessage();
    
    KanzleiMessage kanzleimessage = ksw_message.get_kanzlei_message();
    kanzleimessage.setOsciSubjectType("ALLGEMEINE_NACHRICHT");
    kanzleimessage.getMetaData().setStructureType(MessageDTO.StructureTypeDTO.SCHRIFTGUTOBJEKT);
    kanzleimessage.setSubject(sendParam.get_justiz_aktenzeichen() + " - " + CheckSubject(sendParam.get_justiz_betreff()));
    kanzleimessage.setBody(GetMessageBodyText(sendParam.get_docname(), sendParam.get_attachment_param_list()));
    kanzleimessage.getMetaData().setReferenceNumberRecipient(sendParam.get_justiz_aktenzeichen());
    kanzleimessage.getMetaData().setReferenceNumberSender(sendParam.get_eigenes_aktenzeichen());
    kanzleimessage.getMetaData().setSender(m_bea_client.GetRecipientFromPostfach());
    kanzleimessage.getMetaData().setEebAngefordert(sendParam.is_eeb_anfordern());
    // Urgent is set whenever sendParam carries a priority, matching the priority written into the
    // XML below.
    kanzleimessage.getMetaData().setUrgent(sendParam.is_sendiung_prio());
    kanzleimessage.getMetaData().setConfidential(false);   
    
    AddresseeSoapDTO receiver = GetAdressee(sendParam.get_safe_id());
    sendParam.set_empfänger_name(receiver.getName());
    
    List<RecipientDTO> addresseeList = new ArrayList<RecipientDTO>();   
    addresseeList.add(RecipientConverterUtil.convertToDTO(receiver));
    kanzleimessage.getMetaData().setAddressee(addresseeList);
    
    LorsaRexSchriftgutParam xml_nachricht_param = new LorsaRexSchriftgutParam();
    xml_nachricht_param.setErstellungszeitpunkt(new Date());
    xml_nachricht_param.setEmpfängerAktenzeichen(sendParam.get_justiz_aktenzeichen());
    xml_nachricht_param.setAbsenderAktenzeichen(sendParam.get_eigenes_aktenzeichen());
    xml_nachricht_param.setVerfahren_betreff(CheckSubject(sendParam.get_justiz_betreff()));
    xml_nachricht_param.setAbsenderNachrichtID(sendParam.get_doc_uid());
    if (sendParam.is_sendiung_prio())
     xml_nachricht_param.setSendungspriorität(sendParam.get_sendung_prio());
    SetAbsenderEmpfänger(sendParam.get_safe_id(), sendParam.get_empfänger_name(), xml_nachricht_param);

    List<AttachmentSoapDTO> attachment_list = new LinkedList<AttachmentSoapDTO>();
    
    kanzleimessage.getMetaData().setEebId(xml_nachricht_param.getAbsenderNachrichtID());
    
    // The name is always ".pdf" whatever the file's real suffix; the signature below carries the
    // same name plus ".p7s".
    AttachmentSoapDTO attachment_schriftsatz = m_bea_client.CreateAttachmentSoapDTO(sendParam.get_schriftsatz_file(), "00_Schriftsatz.pdf", sendParam.get_docname(), AttachmentTypeSoapDTO.SCHRIFTSATZ, ksw_message.get_message_soap_dto());

    AttachmentSoapDTO attachment_signatur = m_bea_client.CreateAttachmentSoapDTO(sendParam.get_signatur_file(), "00_Schriftsatz.pdf.p7s", "Signatur", AttachmentTypeSoapDTO.SCHRIFTSATZ, ksw_message.get_message_soap_dto());
    
    attachment_list.add(attachment_schriftsatz);
    attachment_list.add(attachment_signatur);
    
    // The document entry lists both the brief and its signature name, so the XML refers to both
    // uploaded files.
    xml_nachricht_param.CreateDocument("00_Schriftsatz.pdf", "00_Schriftsatz.pdf.p7s", sendParam.get_docname(), sendParam.get_doc_uid(), LorsaRexSchriftgutParam.DokTyp.Schriftsatz).setEeb_angefordert(sendParam.is_eeb_anfordern());

    //Anhänge
    int nummer = 1;
    for (AttachmentParam attachmentParam : sendParam.get_attachment_param_list())
    {
      String nummer_00 = StringHelper.FormatInt(nummer, 2);
      String anhang_name = attachmentParam.GetAnlageName();
      
      anhang_name = GetNormalizedAliasName(anhang_name);
      
      File anhang_file = attachmentParam.GetAnlageFile();
      String anhang_file_name = GetNormalizedFileName(nummer_00, anhang_name, anhang_file);
      //"ANLAGE_02_Dokumentenname_02.pdf" 
      AttachmentSoapDTO attachment_anlage = m_bea_client.CreateAttachmentSoapDTO(anhang_file, anhang_file_name, anhang_name, AttachmentTypeSoapDTO.ATTACHMENT, ksw_message.get_message_soap_dto());
      attachment_list.add(attachment_anlage);
      
      if (attachmentParam.IsAnlageSigFile())
      {
        String anhang_sigfile_name = anhang_file_name + ".p7s";
        File anhang_sig_file = attachmentParam.GetAnlageSigFile();
        AttachmentSoapDTO attachment_sig = m_bea_client.CreateAttachmentSoapDTO(anhang_sig_file, anhang_sigfile_name, "Signatur", AttachmentTypeSoapDTO.ATTACHMENT, ksw_message.get_message_soap_dto());
        attachment_list.add(attachment_sig);
        
        xml_nachricht_param.CreateDocument(anhang_file_name, anhang_sigfile_name, anhang_name, ZenlatroUID.NullID(), LorsaRexSchriftgutParam.DokTyp.Anlage).setEeb_angefordert(sendParam.is_eeb_anfordern());
      }
      else
      {
        xml_nachricht_param.CreateDocument(anhang_file_name, "", anhang_name, ZenlatroUID.NullID(), LorsaRexSchriftgutParam.DokTyp.Anlage).setEeb_angefordert(sendParam.is_eeb_anfordern());
      }
      nummer++;
    }

    MessageResponseSoapDTO message_soap_dto = ksw_message.get_message_soap_dto();
    ServiceUtil serviceUtil = ServiceUtil.getInstance();
    serviceUtil.saveAttachments(message_soap_dto, attachment_list);
    
    File xml_nachricht_xml_file = LorsaRexHelper.CreateTempXmlFile(xml_nachricht_param);
    AttachmentSoapDTO attachment_xml_nachricht =  m_bea_client.CreateUnencryptedAttachmentSoapDTO(xml_nachricht_xml_file, LORSAREX_NACHRICHT_XML,
        "Strukturdatensatz", AttachmentTypeSoapDTO.STRUKTURDATENSATZ, kanzleimessage);

    for (RecipientDTO recipient : kanzleimessage.getMetaData().getAddressee())
    {
      recipient.setCertificate(serviceUtil.lookupAddresseeCertificate(recipient.getSafeId()));
    }
    boolean sendet = m_bea_client.SendMessage(message_soap_dto, kanzleimessage, ListHelper.GetList(attachment_xml_nachricht));

    LogHelper.LogDebug("message sendet: " + sendParam.get_docname() + " : " + sendet);
    if (sendet)
      return new BeaResultParam(message_soap_dto.getMessageId(), xml_nachricht_param);
    else
      throw new ZenlatroException(StringHelper.Format("Das Dokument '%s' konnte nicht erfolgreich versendet werden", sendParam.get_docname()));
  }	

	/**
	 * Sends an EDA file plus its signature under "<filename>.EDA" and "<filename>.EDA.p7s", both
	 * of type ATTACHMENT, with a short fixed body and no numbered attachments; no eEB is requested
	 * and the urgent flag is not set.
	 */
	public BeaResultParam SendEDAMitSignatur(BeaSendParam sendParam, String filename, boolean mahnantrag, IProtokollHandler protokoll) throws Exception
	{
	  if (!sendParam.get_schriftsatz_file().exists())
	    throw new ZenlatroException("Das EDA File existiert nicht");
		
	  KSWMessage ksw_message = m_bea_client.CreateKSWMessage();

		KanzleiMessage kanzleimessage = ksw_message.get_kanzlei_message();
		
		// Default body text; it is replaced with "Mahnnachricht" when mahnantrag is false.
		String body = "Mahnantrag";
		String subject_type = "ALLGEMEINE_NACHRICHT";

		if (!mahnantrag)
		{
			body = "Mahnnachricht";
		}
		kanzleimessage.getMetaData().setStructureType(MessageDTO.StructureTypeDTO.SCHRIFTGUTOBJEKT);
		kanzleimessage.setOsciSubjectType(subject_type);
		kanzleimessage.setSubject(CheckSubject(sendParam.get_docname()));
		kanzleimessage.setBody(body);
		kanzleimessage.getMetaData().setReferenceNumberRecipient(sendParam.get_justiz_aktenzeichen());
		kanzleimessage.getMetaData().setReferenceNumberSender(sendParam.get_eigenes_aktenzeichen());

		kanzleimessage.getMetaData().setConfidential(false);
		kanzleimessage.getMetaData().setCheckRequired(false);

		kanzleimessage.getMetaData().setSender(m_bea_client.GetRecipientFromPostfach());

		AddresseeSoapDTO receiver = GetAdressee(sendParam.get_safe_id());
		// Held locally, unlike the other send methods, which write the receiver name back into
		// sendParam.
		String empfänger_name = receiver.getName();

    List<RecipientDTO> addresseeList = new ArrayList<RecipientDTO>();   
    addresseeList.add(RecipientConverterUtil.convertToDTO(receiver));
    kanzleimessage.getMetaData().setAddressee(addresseeList);

		LorsaRexSchriftgutParam schriftgutParam = new LorsaRexSchriftgutParam();
		
		schriftgutParam.setErstellungszeitpunkt(new Date());
		schriftgutParam.setEmpfängerAktenzeichen(sendParam.get_justiz_aktenzeichen());
		schriftgutParam.setAbsenderAktenzeichen(sendParam.get_eigenes_aktenzeichen());
		// The court file number doubles as the subject in the XML here, not the court subject
		// text.
		schriftgutParam.setVerfahren_betreff(sendParam.get_justiz_aktenzeichen());
		schriftgutParam.setAbsenderNachrichtID(sendParam.get_doc_uid());
		if (sendParam.is_sendiung_prio())
      schriftgutParam.setSendungspriorität(sendParam.get_sendung_prio());		
		SetAbsenderEmpfänger(sendParam.get_safe_id(), empfänger_name, schriftgutParam);
		
		// The XML entry names exactly the two files uploaded below, so the names must stay in step
		// with them.
		schriftgutParam.CreateDocument(filename + ".EDA", filename + ".EDA.p7s", sendParam.get_docname(), sendParam.get_doc_uid(), LorsaRexSchriftgutParam.DokTyp.EDA);
    List<AttachmentSoapDTO> attachment_list = new LinkedList<AttachmentSoapDTO>();

    AttachmentSoapDTO attachment_eda = m_bea_client.CreateAttachmentSoapDTO(sendParam.get_schriftsatz_file(), filename + ".EDA", sendParam.get_docname(), AttachmentTypeSoapDTO.ATTACHMENT, ksw_message.get_message_soap_dto());
    AttachmentSoapDTO attachment_signatur = m_bea_client.CreateAttachmentSoapDTO(sendParam.get_signatur_file(), filename + ".EDA.p7s", "Signatur", AttachmentTypeSoapDTO.ATTACHMENT, ksw_message.get_message_soap_dto());

    attachment_list.add(attachment_eda);
    attachment_list.add(attachment_signatur);
    
    MessageResponseSoapDTO message_soap_dto = ksw_message.get_message_soap_dto();
    ServiceUtil serviceUtil = ServiceUtil.getInstance();
    serviceUtil.saveAttachments(message_soap_dto, attachment_list);
    
	File xml_nachricht_xml_file = LorsaRexHelper.CreateTempXmlFile(schriftgutParam);
	AttachmentSoapDTO attachment_xml_nachricht = m_bea_client.CreateUnencryptedAttachmentSoapDTO(xml_nachricht_xml_file, 
        LORSAREX_NACHRICHT_XML, "Strukturdatensatz", AttachmentTypeSoapDTO.STRUKTURDATENSATZ,kanzleimessage);

      for (RecipientDTO recipient : kanzleimessage.getMetaData().getAddressee())
      {
        recipient.setCertificate(serviceUtil.lookupAddresseeCertificate(recipient.getSafeId()));
      }
	final boolean sendet = m_bea_client.SendMessage(message_soap_dto, kanzleimessage, ListHelper.GetList(attachment_xml_nachricht));
		LogHelper.LogDebug("message sendet: " + sendParam.get_docname() + " : " + sendet);
		if (sendet)
			return new BeaResultParam(message_soap_dto.getMessageId(), schriftgutParam);
		else
			throw new ZenlatroException(StringHelper.Format("Die EDA Datei '%s' konnte nicht erfolgreich versendet werden", sendParam.get_docname()));
	}

	/**
	 * Writes both parties as free-text IDs converted by GetLatin: the receiver as "<name>
	 * <SafeID>", the sender as "<first> <last> (<plz> <ort>) <own SafeID>", e.g. "Max Muster
	 * (10115 Ort) ..." followed by the own SafeID. The sender part relies on the owner fields set
	 * in the constructor.
	 */
	public void SetAbsenderEmpfänger(String safe_id_text, String empfänger_name, LorsaRexSchriftgutParam schriftgutParam)
	{
		empfänger_name = LorsaRexHelper.GetLatin(empfänger_name);
		schriftgutParam.setEmpfänger(new LorsaRexBase.Teilnehmer().SetSonstigeID(empfänger_name + " " + safe_id_text));

		final String absender_id = LorsaRexHelper.GetLatin(m_inhaber_vorname + " " + m_inhaber_name + " (" + m_inhaber_plz + " " + m_inhaber_ort + ") " + GetPostboxSafeIDText());
		schriftgutParam.setAbsender(new LorsaRexBase.Teilnehmer().SetSonstigeID(absender_id));
	}
	
	/**
	 * Normalizes null through GetText, converts HTML to plain text and trims; anything that ends
	 * up empty becomes "Keine Angabe".
	 */
	public String CheckSubject(String subject)
	{
	  subject = StringHelper.GetText(subject);
    subject = HtmlHelperCore.GetPlainText(subject).trim();
	  if (subject.isEmpty())
	    subject = "Keine Angabe";
	  return subject;
	}

	/**
	 * Sends an eEB: the given file is read as an eEB XML, its IsEebOK result chooses between a
	 * delivery and a rejection structure type, and its EmpfaengerNachrichtID becomes the
	 * EebFremdId. The file itself goes out as the structured-data attachment, with an optional
	 * signature, and only the message id is returned.
	 */
	public Long SendEEBMitSignatur(BeaSendParam sendParam, IProtokollHandler protokoll) throws Exception
	{
	  if (!sendParam.get_schriftsatz_file().exists())
	    throw new ZenlatroException("Das eEB File existiert nicht");
		
		// The XML version is read from the file first, and a reader for that version then parses
		// it.
		LorsaRexEebRuecklaufendParam rücklauf_param = LorsaRex.GetEebReader(LorsaRex.GetVersionFromFile(sendParam.get_schriftsatz_file())).Get(sendParam.get_schriftsatz_file());
		rücklauf_param.getAbsenderNachrichtID();
		final String fremd_nachricht_id = rücklauf_param.getEmpfaengerNachrichtID();

		KSWMessage ksw_message = m_bea_client.CreateKSWMessage();

		KanzleiMessage kanzleimessage = ksw_message.get_kanzlei_message();

		// Starts as a delivery and switches to a rejection only when the parsed eEB is not OK.
		MessageDTO.StructureTypeDTO abgabe_oder_zurückweisung = MessageDTO.StructureTypeDTO.EEB_ABGABE;
		if (!rücklauf_param.IsEebOK())
			abgabe_oder_zurückweisung = MessageDTO.StructureTypeDTO.EEB_ZURUECKWEISUNG;
		
		String body = "elektronische Empfangsbestätigung (eEB)";
		kanzleimessage.setOsciSubjectType("ALLGEMEINE_NACHRICHT");
		kanzleimessage.setSubject(CheckSubject(sendParam.get_justiz_betreff()));
		kanzleimessage.setBody(body);
		kanzleimessage.getMetaData().setReferenceNumberRecipient(sendParam.get_justiz_aktenzeichen());
    kanzleimessage.getMetaData().setReferenceNumberSender(sendParam.get_eigenes_aktenzeichen());
    kanzleimessage.getMetaData().setSender(m_bea_client.GetRecipientFromPostfach());
    kanzleimessage.getMetaData().setEebAngefordert(false);
    kanzleimessage.getMetaData().setUrgent(false);
    kanzleimessage.getMetaData().setStructureType(abgabe_oder_zurückweisung);
    kanzleimessage.getMetaData().setConfidential(false);
    kanzleimessage.getMetaData().setCheckRequired(false);
    kanzleimessage.getMetaData().setEebFremdId(fremd_nachricht_id);
    
    AddresseeSoapDTO adressee = GetAdressee(sendParam.get_safe_id());
    
    List<RecipientDTO> addresseeList = new ArrayList<RecipientDTO>();   
    addresseeList.add(RecipientConverterUtil.convertToDTO(adressee));
    kanzleimessage.getMetaData().setAddressee(addresseeList);

    List<AttachmentSoapDTO> attachment_list = new LinkedList<AttachmentSoapDTO>();
		AttachmentSoapDTO attachment_eeb = m_bea_client.CreateAttachmentSoapDTO(sendParam.get_schriftsatz_file(), LORSAREX_NACHRICHT_XML, sendParam.get_docname(), AttachmentTypeSoapDTO.STRUKTURDATENSATZ,
		    ksw_message.get_message_soap_dto());

      attachment_list.add(attachment_eeb);

      // The signature is optional; with a null file only the eEB XML is sent.
      if (sendParam.get_signatur_file() != null)
      {
        AttachmentSoapDTO attachment_signatur = m_bea_client.CreateAttachmentSoapDTO(sendParam.get_signatur_file(), LORSAREX_NACHRICHT_XML + ".p7s",
            "Signatur", AttachmentTypeSoapDTO.EMPTY, ksw_message.get_message_soap_dto());
        attachment_list.add(attachment_signatur);
      }

      MessageResponseSoapDTO message_soap_dto = ksw_message.get_message_soap_dto();
      ServiceUtil serviceUtil = ServiceUtil.getInstance();
      serviceUtil.saveAttachments(message_soap_dto, attachment_list);

      for (RecipientDTO recipient : kanzleimessage.getMetaData().getAddressee())
      {
        recipient.setCertificate(serviceUtil.lookupAddresseeCertificate(recipient.getSafeId())); 
      }
      // Unlike the other send methods, the saved attachment list itself is passed to SendMessage,
      // because the eEB XML is one of those attachments.
      boolean sendet = m_bea_client.SendMessage(message_soap_dto, kanzleimessage, attachment_list);
		LogHelper.LogDebug("eeb sendet: " + sendParam.get_docname() + " : " + sendet);
		if (sendet)
			return message_soap_dto.getMessageId();
		else
			throw new ZenlatroException(StringHelper.Format("Das eEB '%s' konnte nicht erfolgreich versendet werden", sendParam.get_docname()));
	}

	/**
	 * Throws BeaFault when the SafeID cannot be resolved; every send method lets that abort the
	 * send.
	 */
	private AddresseeSoapDTO GetAdressee(String safe_id_text) throws BeaFault
	{
		KSWSafeId safe_id = new KSWSafeId(safe_id_text);
		return m_bea_client.GetRecipientFromSafeID(safe_id);
	}
	
	/**
	 * Example: "Klage" with two attachments gives "Klage mit 2 Anhängen"; with none, just "Klage".
	 */
	private String GetMessageBodyText(String docname, List<AttachmentParam> anhang_list)
	{
	  if (anhang_list.isEmpty())
	    return StringHelper.Format("%s", docname);
	  return StringHelper.Format("%s mit %s Anh\u00E4ngen", docname, anhang_list.size());
	}

	private KSWSafeId GetSafeIdFromString(String safe_id_text)
	{
		return new KSWSafeId(safe_id_text);
	}

	/**
	 * Lookups that return null or throw are dropped silently, so the result can be shorter than
	 * the input; order follows the input.
	 */
	public List<BeaAdressParam> GetAdressListFromSafeIDList(List<String> safe_id_text_list)
	{
		List<BeaAdressParam> adress_list = new LinkedList<BeaAdressParam>();
		for (String safe_id_text : safe_id_text_list)
		{
			try
			{
				BeaAdressParam adress_param = GetAdressFromSafeID(safe_id_text);

				if (adress_param != null)
					adress_list.add(adress_param);
			} catch (Exception e)
			{
			}
		}
		return adress_list;
	}

	public BeaAdressParam GetAdressFromSafeID(String safe_id_text)
	{
	  KSWSafeId safe_id = GetSafeIdFromString(safe_id_text);
		return GetAdressFromSafeID(safe_id);
	}

	/**
	 * Non-Justiz SafeIDs try the identity lookup first and fall back to the recipient lookup;
	 * Justiz ones go straight to the recipient lookup. The result is null only when the lookups
	 * tried all fail.
	 */
	public BeaAdressParam GetAdressFromSafeID(KSWSafeId safe_id)
	{
	  if (!IsJustiz(safe_id.GetSafeIDText()))
	  {
      BeaAdressParam address = GetBeaAddressFromSafeID(safe_id);
      if (address != null)
        return address;
	  }
    return GetJustizAddressFromSafeID(safe_id);
	}

	/**
	 * Only BeaFault is turned into null; other exceptions reach the caller.
	 */
	private BeaAdressParam GetJustizAddressFromSafeID(KSWSafeId safe_id)
	{		
		try
		{
			AddresseeSoapDTO recip_response = m_bea_client.GetRecipientFromSafeID(safe_id);
			return new BeaAdressParam(recip_response);
		} catch (BeaFault e)
		{
		}
		return null;
	}

	/** Liefert null, wenn SafeID falsch */
	public BeaAdressParam GetBeaAddressFromSafeID(KSWSafeId safe_id)
	{
		// Any exception from the identity lookup is logged with the SafeID and turned into null.
		try
		{
			IdentitySoapDTO identity = m_bea_client.GetIdentity(safe_id);
			return new BeaAdressParam(identity);
		} catch (Exception e)
		{	
			LogHelper.LogError("BeaHelper.GetAdressFromSafeID: no identity for SafeID: " + safe_id.GetSafeIDText()); 
			LogHelper.Error1(e);
			return null;
		}
	}

	/**
	 * Converts each search hit into an address record; a BeaFault is logged and the list built so
	 * far is returned, so the result is never null.
	 */
	public LinkedList<BeaAdressParam> SearchAdressList(String nachname, String vorname, String plz, String ort, IdentType type)
	{
		LinkedList<BeaAdressParam> result_list = new LinkedList<BeaAdressParam>();
		try
		{
			final SearchAddresseeResponse search_response = m_bea_client.GetSearchAddressee(nachname, vorname, plz, ort, type);
			for (int i = 0; i < search_response.getAddressees().size(); ++i)
			{
				AddresseeSoapDTO addressee = search_response.getAddressees().get(i);
				result_list.add(new BeaAdressParam(addressee));
			}
		} catch (BeaFault e)
		{
			LogHelper.Error(e);
		}
		return result_list;
	}
	
	/**
	 * Only a BeaFault whose message contains that exact phrase counts as an invalid session;
	 * success and other faults return true, and other exception types are not caught here.
	 */
	public boolean CheckBeaSessionValid()
	{
		try
		{
			m_bea_client.GetIdentity();
		} catch (BeaFault e)
		{
			if (e.getMessage() != null)
			{
				if (e.getMessage().contains("entered session was invalid"))
					return false;
			}
		}
		return true;
	}
	
	public ZenlatroUID GetBeaUserUid()
	{
		return m_user_uid; 
	}

	/**
	 * Reads the postbox journal for the period; entries without a message id are left out, the
	 * target name is set only here, and service errors reach the caller.
	 */
	public List<BeaJournalEvent> GetBeaJournal(Date start_date, Date end_date) throws Exception
	{
		List<BeaJournalEvent> bea_journal_event_list = new LinkedList<BeaHelper.BeaJournalEvent>();
		GetPostboxJournalResponse journal_response = m_bea_client.GetPostboxJournalList(start_date, end_date);
		for (JournalSoapDTO journal : journal_response.getPostboxJournals().getJournals())
		{
			BeaJournalEvent bea_journal_event = GetBeaJournalEvent(journal);
			if (bea_journal_event != null)
			{
				// Missing values fall back to "error" for the event string and 0 for the id.
				bea_journal_event.m_event_string = Objects.requireNonNullElse(journal.getEventType(), "error");
				bea_journal_event.m_date = DateConverterUtil.convertToDate(journal.getTimestamp());
				bea_journal_event.m_message_id = Objects.requireNonNullElse(journal.getMessageId(), 0L);
				if (journal.getTargetIdentityDisplayname() != null)
					bea_journal_event.m_target_name = journal.getTargetIdentityDisplayname();
				bea_journal_event_list.add(bea_journal_event);
			}
		}
		return bea_journal_event_list;
	}
	
	/**
	 * Reads the journal of one message; any error is logged at debug level and yields the events
	 * collected so far, often an empty list.
	 */
	public List<BeaJournalEvent> GetTestMessageEvent(Long message_id, Date start_date, Date end_date)
	{
		List<BeaJournalEvent> bea_journal_event_list = new LinkedList<BeaHelper.BeaJournalEvent>();
		try
		{
			GetMessageJournalResponse journal_response = m_bea_client.GetMessageJournalList(start_date, end_date, message_id);
			for (JournalSoapDTO journal : journal_response.getMessageJournals().getJournals())
			{
				BeaJournalEvent bea_journal_event = GetBeaJournalEvent(journal);
				if (bea_journal_event != null)
				{
					bea_journal_event.m_event_string = Objects.requireNonNullElse(journal.getEventType(), "error");
					bea_journal_event.m_date = DateConverterUtil.convertToDate(journal.getTimestamp());
					bea_journal_event.m_message_id = Objects.requireNonNullElse(journal.getMessageId(), 0L);
					bea_journal_event_list.add(bea_journal_event);
				}
			}
		} catch (Exception e)
		{
			LogHelper.LogDebug("BeaHelper.GetTestMessageEvent: " + message_id + " start-date: " + start_date);
			LogHelper.LogDebug(e.getLocalizedMessage());
		}
		return bea_journal_event_list;
	}

	/**
	 * Returns null for entries with a missing or zero message id; otherwise it maps the event
	 * string onto a type. The empty-string default is needed because a switch on a null String
	 * throws NullPointerException.
	 */
	private BeaJournalEvent GetBeaJournalEvent(JournalSoapDTO journal)
	{
		long messageId = Objects.requireNonNullElse(journal.getMessageId(), 0L);
		if (messageId == 0L)
		{
			return null;
		}
		BeaJournalEvent bea_journal_event;
			
		String event_type = Objects.requireNonNullElse(journal.getEventType(), "");
		switch (event_type)
		{
			case MESSAGE_DELETE_EVENT:
			{
				bea_journal_event = new BeaJournalEvent(JournalEventType.message_deleted);
				break;
			}
			case MESSAGE_START_EVENT:
			{
				bea_journal_event = new BeaJournalEvent(JournalEventType.message_start);
				break;
			}
			case MESSAGE_SEND_EVENT:
			{
				bea_journal_event = new BeaJournalEvent(JournalEventType.message_sendet);
				break;
			}
			default:
			{
				bea_journal_event = new BeaJournalEvent(JournalEventType.not_supported);
				break;
			}
		}
		return bea_journal_event;
	}
	/**
	 * Title, first name and name joined by spaces and trimmed at the ends only; an empty title
	 * just disappears, an empty first name leaves a double space.
	 */
	public String GetInhaberVornameName()
	{
		return (m_inhaber_titel + " " + m_inhaber_vorname + " " + m_inhaber_name).trim();
	}
	/**
	 * Accepts null, so callers can close in a finally block without checking.
	 */
	public static void Close(BeaHelper helper) throws Exception
	{
		if (helper != null)
			helper.close();	
	}

	/**
	 * Errors are logged and returned inside a ProcessCardParam carrying the exception instead of
	 * being thrown.
	 */
	public KSWBeaClient.ProcessCardParam ReadProcessCard(Long message_id) throws Exception
	{
	  try
	  {
	    return m_bea_client.ReadProcessCard(message_id);
	  }
	  catch(Exception e)
	  {
	    LogHelper.Error(e);
	    return new KSWBeaClient.ProcessCardParam().SetError(e);
	  }
	}

	/**
	 * Falls back to the family name when the name is blank; the result may still be blank or null.
	 */
	public static String GetIdentityName(IdentitySoapDTO identity)
	{
	  String name = identity.getName();
	  if (StringHelper.IsBlank(name))
	    name = identity.getFamilyName();
	  return name;
	}
	
  /**
   * Same fallback as GetIdentityName, for the addressee DTO from recipient lookups and searches.
   */
  public static String GetAddresseeName(AddresseeSoapDTO identity)
  {
    String name = identity.getName();
    if (StringHelper.IsBlank(name))
      name = identity.getFamilyName();
    return name;
  }

}
