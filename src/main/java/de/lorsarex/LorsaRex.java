/*
 * Chooses the reader and writer classes for each LorsaRex message version and detects the version
 * of incoming XML. Reading follows the message itself: GetVersionFromXml scans for the
 * lorsarexVersion attribute, and the matching reader parses the text. Writing ignores any incoming
 * version and uses GetCurrentLorsaRexVersion, which depends on a server config flag and the
 * current date. Readers and writers for 3.4.1 and later are assigned to the 3.2.1 reader and
 * writer types, so callers handle every version through those types.
 */
package de.lorsarex;

import de.zenlatro.config.database.ServerConfig;
import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.core.helper.MyCalendar;
import de.lorsarex.V3_4_1.LorsaRex341EebReader;
import de.lorsarex.V3_4_1.LorsaRex341EebWriter;
import de.lorsarex.V3_4_1.LorsaRex341SchriftgutReader;
import de.lorsarex.V3_4_1.LorsaRex341SchriftgutWriter;
import de.lorsarex.V3_5_1.LorsaRex351EebReader;
import de.lorsarex.V3_5_1.LorsaRex351EebWriter;
import de.lorsarex.V3_5_1.LorsaRex351SchriftgutReader;
import de.lorsarex.V3_5_1.LorsaRex351SchriftgutWriter;
import de.lorsarex.V3_6_2.LorsaRex362EebReader;
import de.lorsarex.V3_6_2.LorsaRex362EebWriter;
import de.lorsarex.V3_6_2.LorsaRex362SchriftgutReader;
import de.lorsarex.V3_6_2.LorsaRex362SchriftgutWriter;

import java.io.File;
import java.io.IOException;

public class LorsaRex {

	public enum Version {
		V2_4_0, V3_2_1, V3_3_1, V3_4_1, V3_5_1, V3_6_2,
	}

	/**
	 * The three oldest versions share the 3.2.1 reader. All six constants have a case, so the
	 * default branch is reached only if a constant is added without one.
	 */
	public static LorsaRex321SchriftgutReader GetSchriftgutReader(Version version) {
		LorsaRex321SchriftgutReader reader;
		switch (version) {
		case V2_4_0:
		case V3_2_1:
		case V3_3_1:
			reader = new LorsaRex321SchriftgutReader();
			break;
		case V3_4_1:
			reader = new LorsaRex341SchriftgutReader();
			break;
		case V3_5_1:
			reader = new LorsaRex351SchriftgutReader();
			break;
		case V3_6_2:
			reader = new LorsaRex362SchriftgutReader();
			break;
		default:
			throw new IncompatibleClassChangeError();
		}
		return reader;
	}
	
	/**
	 * The param is handed to whichever writer is built, and the version comes from
	 * GetCurrentLorsaRexVersion, which returns only V3_5_1 or V3_6_2.
	 */
	public static LorsaRex321SchriftgutWriter GetSchriftgutWriter(LorsaRexSchriftgutParam param)
	{
		LorsaRex321SchriftgutWriter writer;
		switch (GetCurrentLorsaRexVersion()) {
		case V2_4_0:
		case V3_2_1:
		case V3_3_1:
			writer = new LorsaRex321SchriftgutWriter(param);
			break;
		case V3_4_1:
			writer = new LorsaRex341SchriftgutWriter(param);
			break;
		case V3_5_1:
			writer = new LorsaRex351SchriftgutWriter(param);
			break;
		case V3_6_2:
			writer = new LorsaRex362SchriftgutWriter(param);
			break;
		default:
			throw new IncompatibleClassChangeError();
		}
		return writer;
	}

	/**
	 * Unlike GetSchriftgutReader, 3.6.2 has no case of its own here and falls to the default, as
	 * would any constant added later.
	 */
	public static LorsaRex321EebReader GetEebReader(Version version) {
		LorsaRex321EebReader reader;
		switch (version) {
		case V2_4_0:
		case V3_2_1:
		case V3_3_1:
			reader = new LorsaRex321EebReader();
			break;
		case V3_4_1:
			reader = new LorsaRex341EebReader();
			break;
		case V3_5_1:
			reader = new LorsaRex351EebReader();
			break;
		default:
			reader = new LorsaRex362EebReader();
			break;
		}
		return reader;
	}
	

	public static LorsaRex321EebWriter GetEebWriter(LorsaRexEebRuecklaufendParam param)
	{
		LorsaRex321EebWriter writer;
		switch (GetCurrentLorsaRexVersion()) {
		case V2_4_0:
		case V3_2_1:
		case V3_3_1:
			writer = new LorsaRex321EebWriter(param);
			break;
		case V3_4_1:
			writer = new LorsaRex341EebWriter(param);
			break;
		case V3_5_1:
			writer = new LorsaRex351EebWriter(param);
			break;
		case V3_6_2:
			writer = new LorsaRex362EebWriter(param);
			break;
		default:
			throw new IncompatibleClassChangeError();
		}
		return writer;
	}


	/**
	 * Version 2.4.0 is parsed by a LorsaRex240SchriftgutReader created here rather than by the
	 * factory, which would give the 3.2.1 reader. Both 3.2.1 and 3.3.1 request the 3.3.1 reader,
	 * which is the 3.2.1 class.
	 */
	public static LorsaRexSchriftgutParam GetSchriftgutParam(String xml_nachricht) throws Exception {
		Version version = GetVersionFromXml(xml_nachricht);
		switch (version) {
		case V2_4_0:
			return new LorsaRex240SchriftgutReader().Get(xml_nachricht);
		case V3_2_1:
		case V3_3_1:
			return GetSchriftgutReader(Version.V3_3_1).Get(xml_nachricht);
		case V3_4_1:
			return GetSchriftgutReader(Version.V3_4_1).Get(xml_nachricht);
		case V3_5_1:
			return GetSchriftgutReader(Version.V3_5_1).Get(xml_nachricht);
		default:
			return GetSchriftgutReader(Version.V3_6_2).Get(xml_nachricht);
		}

	}

	/**
	 * Here 2.4.0 messages go through the factory and so get the 3.2.1 EEB reader.
	 */
	public static LorsaRexEebRuecklaufendParam GetEebRuecklaufendParam(String xml_nachricht) throws Exception {
		Version version = GetVersionFromXml(xml_nachricht);
		return GetEebReader(version).Get(xml_nachricht);
	}

	/**
	 * A null input, or one with no known version attribute, counts as 3.6.2. Spaces are removed
	 * first, so lorsarexVersion = "3.5.1" still matches.
	 */
	public static Version GetVersionFromXml(String xml) {
		if (xml == null)
			return Version.V3_6_2;
		// Only the space character is removed, so a tab or line break around the equals sign still
		// prevents a match. Checks run oldest version first and the first hit wins.
		xml = xml.replaceAll(" ", "");
		if (xml.contains("lorsarexVersion=\"2.4.0\""))
			return Version.V2_4_0;
		if (xml.contains("lorsarexVersion=\"3.2.1\""))
			return Version.V3_2_1;
		if (xml.contains("lorsarexVersion=\"3.3.1\""))
			return Version.V3_3_1;
		if (xml.contains("lorsarexVersion=\"3.4.1\""))
			return Version.V3_4_1;
		if (xml.contains("lorsarexVersion=\"3.5.1\""))
			return Version.V3_5_1;
		if (xml.contains("lorsarexVersion=\"3.6.2\""))
			return Version.V3_6_2;
		return Version.V3_6_2;
	}
	
	/**
	 * A missing file raises an IOException with a German message naming the absolute path; an
	 * existing file is read as UTF-8 and scanned like any XML string.
	 */
	public static Version GetVersionFromFile(File file) throws IOException {
		if (!file.exists())
			throw new IOException(String.format("Das File existiert nicht: %s", file.getAbsolutePath()));
		String xml_string = BasicFileHelper.ReadFileText(file, "UTF-8");
		return GetVersionFromXml(xml_string);
	}
	
	private static Version GetCurrentLorsaRexVersion() {
		
		// The config flag forces 3.6.2 before any date check.
		if (ServerConfig.GetConfig().IsLorsaRexVNext())
			return Version.V3_6_2;
		// Otherwise 3.6.2 applies only once the current date-time is after TagEnde of the fixed
		// cut-over date; until then the answer is 3.5.1.
		MyCalendar LORSAREX_362_DATE = new MyCalendar(2026, 4, 29).TagEnde();
		boolean lorsarex_v_3_6_2 = MyCalendar.currentDateTime().After(LORSAREX_362_DATE);
		return lorsarex_v_3_6_2 ? Version.V3_6_2 : Version.V3_5_1;
	}
	
	/**
	 * The suffix check is case-sensitive: "a.p7s" gives true, while "a.P7S" and null give false.
	 */
	public static boolean IsSignatureFile(String dateiname) { 
		if (dateiname == null)
			return false;
		return dateiname.endsWith(".p7s") || dateiname.endsWith(".pkcs7");
	};
}
