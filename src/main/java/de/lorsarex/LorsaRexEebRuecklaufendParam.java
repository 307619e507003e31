/*
 * Holds the state of a returning eEb (date, deviating-recipient flag, fault ID and fault reason)
 * on top of the party and message data inherited from LorsaRexBase. A fault ID of 0 means delivery
 * is confirmed. SetFachdatenOk and SetFachdatenFailed switch between the ok and failed states, and
 * IsEebOK and GetFehlernummerText read the ID back. Instances go to and from JSON through
 * GsonHelper, and GetEEBXmlString passes the whole object to LorsaRexHelper.GetNachrichtXml.
 */
package de.lorsarex;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.GsonHelper;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.helper.StringHelper;

import java.io.File;
import java.util.Date;

/**
 * Parameters of a returning eEb (electronic acknowledgement of receipt). The EEB fields come from
 * the received message, and the sender and recipient data come from LorsaRexBase.
 */
public class LorsaRexEebRuecklaufendParam extends LorsaRexBase
{
	//aus der empfangenen Nachricht
	Date eeb_date = new Date();           //laut eeb
	boolean empfänger_abweichend = false; //laut eeb
	int stoerungsID = 0;                  //laut eeb
	String stoerungsgrund = "";			  //laut eeb bei ID > 0

	/**
	 * Builds a placeholder with fault ID -123. That ID matches no case in GetFehlernummerText, so
	 * the text is "", and IsEebOK returns false. Both parties get the other ID "Unbekannt", and
	 * the inherited strings are set to "".
	 */
	public static LorsaRexEebRuecklaufendParam GetUnbekannt()
	{
		LorsaRexEebRuecklaufendParam param = new LorsaRexEebRuecklaufendParam();

		param.eeb_date = new Date();
		param.stoerungsID = -123;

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

	public String GetGsonString()
	{
		return GsonHelper.GetGsonString(this);
	}

	/**
	 * Returns null both for empty input and for any exception while parsing (the exception is
	 * logged), so callers must check for null.
	 */
	public static LorsaRexEebRuecklaufendParam GetGsonObject(String json)
	{
		if (StringHelper.IsEmpty(json))
			return null;

		try
		{
			return GsonHelper.GetGsonObject(json, LorsaRexEebRuecklaufendParam.class);
		} catch (Exception ex)
		{
			LogHelper.Error(ex);
			return null;
		}
	}

	// ----------------------------------------------------------------------------------------------------------

	public Date getEeb_date()
	{
		return eeb_date;
	}

	public void setEebDate(Date eeb_date)
	{
		this.eeb_date = eeb_date;
	}

	public boolean isEmpfänger_abweichend()
	{
		return empfänger_abweichend;
	}

	public void setEmpfänger_abweichend(boolean empfänger_abweichend)
	{
		this.empfänger_abweichend = empfänger_abweichend;
	}

	public int getStoerungsID()
	{
		return stoerungsID;
	}

	public String getStoerungsIDText()
	{
		return StringHelper.Int(stoerungsID);
	}

	public void setStoerungsID(int stoerungsID)
	{
		this.stoerungsID = stoerungsID;
	}

	public String getStoerungsgrund()
	{
		// The stored text is returned converted by LorsaRexHelper.GetLatin, so it can differ from
		// what was passed to the setter.
		return LorsaRexHelper.GetLatin(stoerungsgrund);
	}

	public void setStoerungsgrund(String stoerungsgrund)
	{
		this.stoerungsgrund = stoerungsgrund;
	}

	/**
	 * The date is cut to the start of its day. For example, an intake at 14:35 stores 00:00 of the
	 * same day, so two ok eEbs for the same day compare equal.
	 */
	public void SetFachdatenOk(Date eingang_date)
	{
		// Taggenau!
		eeb_date = (new MyCalendar(eingang_date)).TagAnfang().GetDate();
		// Clearing the fault state overwrites any earlier SetFachdatenFailed.
		stoerungsID = 0;
		stoerungsgrund = "";
	}

	/**
	 * Unlike SetFachdatenOk, this leaves eeb_date unchanged, and passing ID 0 still makes IsEebOK
	 * true.
	 */
	public void SetFachdatenFailed(int ID, String grund)
	{
		setStoerungsID(ID);
		setStoerungsgrund(grund);
	}

	public void SaveEEBToFile(File temp_eeb_xml_file)
	{

	}

	public String GetEEBXmlString() throws Exception
	{
		return LorsaRexHelper.GetNachrichtXml(this);
	}

	/**
	 * IDs 1 to 3 and the placeholder -123 all count as not ok.
	 */
	public boolean IsEebOK()
	{
		return 0 == stoerungsID;
	}

	/**
	 * Only the eEb fields are compared. Absender, Empfänger and the message IDs from LorsaRexBase
	 * are ignored.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		LorsaRexEebRuecklaufendParam that = (LorsaRexEebRuecklaufendParam) o;

		if (empfänger_abweichend != that.empfänger_abweichend)
			return false;
		if (stoerungsID != that.stoerungsID)
			return false;
		// Compares the dates null-safely, so two null dates count as equal.
		if (eeb_date != null ? !eeb_date.equals(that.eeb_date) : that.eeb_date != null)
			return false;
		return stoerungsgrund != null ? stoerungsgrund.equals(that.stoerungsgrund) : that.stoerungsgrund == null;

	}

	/**
	 * Uses the same four fields as equals, so objects that are equal also get equal hashes.
	 */
	@Override
	public int hashCode()
	{
		int result = eeb_date != null ? eeb_date.hashCode() : 0;
		result = 31 * result + (empfänger_abweichend ? 1 : 0);
		result = 31 * result + stoerungsID;
		result = 31 * result + (stoerungsgrund != null ? stoerungsgrund.hashCode() : 0);
		return result;
	}

	/**
	 * Only IDs 0 to 3 have a text; any other ID, including -123, yields "".
	 */
	public String GetFehlernummerText()
	{
		switch (stoerungsID)
		{
			case 0:
				return "Zustellung bestätigt";
			case 1:
				return "Empfänger nicht beteiligt";
			case 2:
				return "Sendung ist unvollständig";
			case 3:
				return "Zertifikat ist fehlerhaft";
		}
		return "";
	}
}
