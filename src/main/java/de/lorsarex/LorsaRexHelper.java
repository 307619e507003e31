/*
 * Reads and writes LorsaRex XML with JDOM and links beA messages to structure-data parameters.
 * Element lookup goes by local name and ignores namespaces. GetElement walks a path one step at a
 * time through GetChild, and GetElementText, GetElementList, IsTag and RemoveElement build on it.
 * WriteElement uses the same lookup but creates only the steps that are missing. The static
 * methods filter text to Latin characters, derive xs UUIDs, format xs dates and booleans, and pass
 * parameters to the LorsaRex readers and writers. Where a message has no readable XML, they return
 * null or false instead of throwing.
 */
package de.lorsarex;

import de.zenlatro.bea.BeaMessage;
import de.zenlatro.config.local.Config;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.helper.XmlHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Basis aller LorsaRex-Reader und -Writer: Elemente werden über ihren lokalen Namen gefunden,
 * gleich in welchem Namespace sie stehen (code steht ohne Namespace, der Rest in tns).
 */
public class LorsaRexHelper
{

	/**
	 * Each path step takes the first direct child with that local name. A missing step gives null,
	 * and an empty path returns the element itself. Example: (root, "a", "b") gives the first b
	 * under the first a.
	 */
	public Element GetElement(Element element, String... path)
	{
		Element current = element;
		for (String name : path)
		{
			// Stops once a step has found nothing, so a longer path after a gap still yields null
			// instead of failing on a null parent.
			if (current == null)
				return null;
			current = GetChild(current, name);
		}
		return current;
	}//GetElement

	private Element GetChild(Element element, String name)
	{
		for (Object child : element.getChildren())
		{
			// Compares only the local name, so a child in tns and one without a namespace both
			// match; the first in document order wins.
			if (((Element) child).getName().equals(name))
				return (Element) child;
		}
		return null;
	}//GetChild

	public String GetElementText(Element element, String... path)
	{
		Element found = GetElement(element, path);
		// A missing element reads as "", so this cannot tell it from an empty one; IsTag can.
		return found == null ? "" : found.getText();
	}//GetElementText

	public List<Element> GetElementList(Element element, String... path)
	{
		List<Element> list = new LinkedList<>();
		// All steps but the last locate the parent, and the last step names the children to
		// collect; with a single step the element itself is the parent. Example: ("a", "b") lists
		// every b directly under the first a.
		Element parent = path.length > 1 ? GetElement(element, java.util.Arrays.copyOf(path, path.length - 1)) : element;
		if (parent == null)
			return list;
		for (Object child : parent.getChildren())
		{
			if (((Element) child).getName().equals(path[path.length - 1]))
				list.add((Element) child);
		}
		return list;
	}//GetElementList

	public boolean IsTag(Element element, String... path)
	{
		return GetElement(element, path) != null;
	}//IsTag

	public boolean IsName(Element element, String name)
	{
		return element != null && element.getName().equals(name);
	}//IsName

	public Element GetFirstChild(Element element)
	{
		// A null element or one without child elements gives null; text content does not count as
		// a child.
		List<?> children = element == null ? null : element.getChildren();
		return children == null || children.isEmpty() ? null : (Element) children.get(0);
	}//GetFirstChild

	/**
	 * Fehlende Elemente des Pfads werden im angegebenen Namespace angelegt.
	 */
	public Element WriteElement(Element element, String text, Namespace namespace, String... path)
	{
		Element current = element;
		for (String name : path)
		{
			// An existing child with the name is reused whatever its namespace, so the namespace
			// argument applies only to elements created here.
			Element child = GetChild(current, name);
			if (child == null)
			{
				child = new Element(name, namespace);
				current.addContent(child);
			}
			current = child;
		}
		// setText replaces all content of the target, child elements included; null text leaves an
		// empty element.
		current.setText(text == null ? "" : text);
		return current;
	}//WriteElement

	public Element WriteElement(Element element, String text, String... path)
	{
		return WriteElement(element, text, Namespace.NO_NAMESPACE, path);
	}//WriteElement

	public void InsertElement(Element parent, Element child)
	{
		parent.addContent(child);
	}//InsertElement

	public void ClearElement(Element element)
	{
		element.removeContent();
	}//ClearElement

	public void RemoveElement(Element element, String... path)
	{
		Element found = GetElement(element, path);
		if (found != null)
			found.detach();
	}//RemoveElement

	public void WriteAttribut(Element element, String name, String value)
	{
		element.setAttribute(name, value);
	}//WriteAttribut

	public Document ReadDocument(String xml) throws Exception
	{
		return XmlHelper.CreateBuilder().build(new StringReader(xml));
	}//ReadDocument

	public Element ReadRootElement(Document doc)
	{
		return doc.getRootElement();
	}//ReadRootElement

	public Element ReadRootElement(String xml) throws Exception
	{
		return ReadDocument(xml).getRootElement();
	}//ReadRootElement

	public String GetXmlString(Document doc)
	{
		// Indented output with UTF-8 named in the XML declaration.
		return new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8")).outputString(doc);
	}//GetXmlString

	/**
	 * xs:dateTime, wie MyCalendar.ParseISO_8601 es zurückliest.
	 */
	public String GetDateISO(Date date)
	{
		// No zone offset is written, so the value stands for the default time zone. A new
		// formatter per call keeps concurrent calls from sharing one SimpleDateFormat.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
	}//GetDateISO

	/**
	 * xs:date, wie MyCalendar.ParseDate es zurückliest.
	 */
	public String GetDate(Date date)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}//GetDate

	public String True(boolean value)
	{
		// Lower case, as xs:boolean requires.
		return value ? "true" : "false";
	}//True

	public boolean TrueOderEins(String text)
	{
		// Trimmed before comparing, so " TRUE " and "1" give true, while "0", "yes" and empty text
		// give false.
		String value = StringHelper.GetText(text).trim();
		return value.equalsIgnoreCase("true") || value.equals("1");
	}//TrueOderEins

	/**
	 * Text nach DIN SPEC 91379 (lateinische Zeichen): Zeichen außerhalb werden in Grundbuchstabe
	 * und diakritisches Zeichen zerlegt, was dann noch fehlt, entfällt.
	 */
	public static String GetLatin(String text)
	{
		// null gives "", so callers can use the result directly.
		if (text == null)
			return "";
		StringBuilder latin = new StringBuilder(text.length());
		// NFC first joins a letter with a following combining mark where a precomposed form
		// exists, so "e" plus a combining acute becomes é and is kept as one character.
		for (char c : Normalizer.normalize(text, Normalizer.Form.NFC).toCharArray())
		{
			if (IsLatin(c))
				latin.append(c);
			else
				for (char d : Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).toCharArray())
				{
					if (IsLatin(d) && Character.getType(d) != Character.NON_SPACING_MARK)
						latin.append(d);
				}
		}
		return latin.toString();
	}//GetLatin

	private static boolean IsLatin(char c)
	{
		// Accepts tab, line feed and carriage return, printable ASCII, Latin-1 Supplement through
		// Latin Extended-B, Latin Extended Additional and the euro sign. Other control characters
		// and each surrogate half fall outside, so characters beyond the BMP are dropped.
		return c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c <= 0x7E) || (c >= 0xA0 && c <= 0x24F)
				|| (c >= 0x1E00 && c <= 0x1EFF) || c == 0x20AC;
	}//IsLatin

	/**
	 * UUID im xs-Format; die NullID gibt eine neue, damit Dokumente verschiedene IDs behalten.
	 */
	public static String GetUUDType(ZenlatroUID uid)
	{
		// A null uid or NullID gets a new random UUID on each call; any other uid maps to the same
		// UUID every time.
		if (uid == null || uid.equals(ZenlatroUID.NullID()))
			return UUID.randomUUID().toString();
		return GetUUDType(uid.toString());
	}//GetUUDType

	public static String GetUUDType(String text)
	{
		// Name-based UUID (type 3, from the MD5 of the UTF-8 bytes), so equal text always gives an
		// equal UUID; the text must not be null.
		return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString();
	}//GetUUDType

	public static String GetNachrichtXml(LorsaRexSchriftgutParam param) throws Exception
	{
		return LorsaRex.GetSchriftgutWriter(param).Get();
	}//GetNachrichtXml

	public static String GetNachrichtXml(LorsaRexEebRuecklaufendParam param) throws Exception
	{
		return LorsaRex.GetEebWriter(param).Get();
	}//GetNachrichtXml

	public static File CreateTempXmlFile(LorsaRexSchriftgutParam param) throws Exception
	{
		// The file is created empty and then overwritten with the XML. It is not deleted here, so
		// the caller owns it.
		File file = FileHelper.GetUniqueTempFile(Config.GetTempDir(), "lorsarex_nachricht", "xml");
		Files.write(file.toPath(), GetNachrichtXml(param).getBytes(StandardCharsets.UTF_8));
		return file;
	}//CreateTempXmlFile

	public static boolean IsLorsaRexEebRücklaufend(String xml_nachricht)
	{
		try
		{
			// Only the root element's local name is tested for the substring. Any exception,
			// including one from null or empty text, gives false.
			return new LorsaRexHelper().ReadRootElement(xml_nachricht).getName().contains("2200007");
		} catch (Exception e)
		{
			return false;
		}
	}//IsLorsaRexEebRücklaufend

	/**
	 * Liest den Strukturdatensatz der Nachricht und ergänzt ihn um die beA-Daten; null, wenn es
	 * keinen lesbaren gibt.
	 */
	public static LorsaRexSchriftgutParam GetSchriftgutParam(BeaMessage message)
	{
		String xml_nachricht = message.get_nachricht_xml();
		// Skips parsing when the message carries no structure XML.
		if (StringHelper.IsEmpty(xml_nachricht))
			return null;
		try
		{
			// Any exception from reading or from SetBeaDaten is dropped without logging and gives
			// null.
			return SetBeaDaten(LorsaRex.GetSchriftgutParam(xml_nachricht), message);
		} catch (Exception e)
		{
			return null;
		}
	}//GetSchriftgutParam

	/** Ergänzt den Strukturdatensatz um die beA-Daten der Nachricht. */
	public static LorsaRexSchriftgutParam SetBeaDaten(LorsaRexSchriftgutParam param, BeaMessage message)
	{
		// Copies the raw getters, not the GetLatin-filtered GetBeaSenderName, GetBeaSubject and
		// GetPostfachName. The same param object is changed and returned.
		param.setBeaSenderName(message.get_sender_name());
		param.setBeaMessageID(StringHelper.Long(message.get_message_id()));
		param.setBeaSubject(message.get_subject());
		param.setBeaEmpfangDate(message.get_empfangs_datum());
		param.setBeaPostfachName(message.get_postfach_name());
		return param;
	}//SetBeaDaten

	public static LorsaRexSchriftgutParam.Dokument GetDok(String dateiname, LorsaRexSchriftgutParam param)
	{
		if (param == null)
			return null;
		for (LorsaRexSchriftgutParam.Dokument dok : param.getDocumentList())
		{
			// A document matches by its own file name or by its signature file's name. The first
			// match wins, and no match gives null.
			if (dok.getDateiname().equals(dateiname) || StringHelper.GetText(dok.getSignatur_dateiname()).equals(dateiname))
				return dok;
		}
		return null;
	}//GetDok
}
