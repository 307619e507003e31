/*
 * Extracts the text of a ResultMajor element nested in a Result element from an XML response and
 * checks whether it equals the DSS success URN. IsResultSuccess builds a fresh parser for each
 * call because the handler keeps state. Two flags track whether the SAX callbacks are inside
 * Result and inside ResultMajor, and characters appends text only while both are set. ParseText
 * sets up a non-validating SAX parser that skips external entities and DTDs, feeds it the string
 * as UTF-8 and returns the collected text. A setup failure returns an empty string, and a parse
 * failure returns whatever text was gathered, so the check then usually reports false.
 */
package de.zenlatro.bea;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ZenlatroSignatureResultParser extends DefaultHandler
{
	public static final String RESULT_TAG       = "Result";
	public static final String RESULT_MAJOR_TAG = "ResultMajor";

	public static final String SUCCESS_VALUE = "urn:oasis:names:tc:dss:1.0:resultmajor:Success";
	public static final String ERROR_VALUE   = "urn:oasis:names:tc:dss:1.0:resultmajor:Error";

	/**
	 * Logs a missing report file but still goes on to read it.
	 */
	public static void main( String[] args ) throws IOException
	{
		//Test
		String report_file = Config.GetTempDir() + "report.xml";
		if ( ! (new File( report_file )).exists() )
		{
			LogHelper.Out( "does not exist: " + report_file );
		}

		String report = FileHelper.ReadFileText( report_file );
		LogHelper.Out( IsResultSuccess(report) );
	}

	/**
	 * Gibt true zurück, wenn im übergebenen XML-String eine Erfolgsmeldung enthalten ist
	 * ("urn:oasis:names:tc:dss:1.0:resultmajor:Success")
	 * @param input_string Antwort als XML-String
	 */
	public static boolean IsResultSuccess( String input_string )
	{
		ZenlatroSignatureResultParser text_parser = new ZenlatroSignatureResultParser();
		String inhalt = text_parser.ParseText( input_string );
		// The comparison is exact, so whitespace or line breaks around the URN inside ResultMajor
		// make the result false.
		return SUCCESS_VALUE.equals( inhalt );
	}

	/**
	 * Text from every ResultMajor inside a Result; several such elements are concatenated into one
	 * string.
	 */
	StringBuilder     m_result_value;
	private boolean   m_result_tag;
	private boolean   m_result_major_tag;

	public ZenlatroSignatureResultParser()
	{
		m_result_value     = new StringBuilder( 1000 );

		m_result_tag       = false;
		m_result_major_tag = false;
	}

	private String ParseText( String input_string )
	{
		// SAX Parser Factory
		SAXParserFactory sax_parser_factory = SAXParserFactory.newInstance();
		sax_parser_factory.setValidating( false );
		// SAX Parser definieren
		SAXParser sax_parser = null;

		try
		{
			// Externe Entitäten und DTDs nicht laden
			sax_parser_factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			sax_parser_factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			sax_parser_factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			sax_parser = sax_parser_factory.newSAXParser();
		}
		catch ( Exception e1 )
		{
			LogHelper.LogError( "ZenlatroSignatureResultParser.ParseText : Fehler bei der Konfiguration des Sax-Parsers" );
			LogHelper.Error1( e1 );
			return "";
		}

		try
		{
			// The string is encoded as UTF-8 bytes, and the source declares the same charset, so
			// the parser decodes them consistently.
			InputSource input = new InputSource( new ByteArrayInputStream( input_string.getBytes( StandardCharsets.UTF_8 ) ) );
			input.setEncoding( "UTF-8" );
			sax_parser.parse( input, this );
		}
		catch ( Exception e )
		{
			LogHelper.LogError( "ZenlatroSignatureResultParser.ParseText: Fehler beim Parsen des Inputstream:" );
			LogHelper.Error1( e );
			e.printStackTrace();
		}

		return m_result_value.toString();
	}

	@Override
	public void startElement( String uri , String localName , String qName , Attributes attributes ) throws SAXException
	{
		// qName is matched case-insensitively but with any prefix kept, so a prefixed name such as
		// dss:Result would not match.
		if ( qName.equalsIgnoreCase( RESULT_TAG ) )
		{
			m_result_tag       = true; // <Result>
		}
		else if ( qName.equalsIgnoreCase( RESULT_MAJOR_TAG ) && m_result_tag == true )
		{
			m_result_major_tag = true; // <ResultMajor>
		}
	}

	@Override
	public void endElement( String uri , String localName , String qName ) throws SAXException
	{
		if ( qName.equalsIgnoreCase( RESULT_TAG ) )
		{
			m_result_tag       = false; // </Result>
		}
		else if ( qName.equalsIgnoreCase( RESULT_MAJOR_TAG ) && m_result_tag == true )
		{
			m_result_major_tag = false; // </ResultMajor>
		}
	}

	@Override
	public void characters( char[] ch , int start , int length ) throws SAXException
	{
		// Erkenne m_result_value
		if ( m_result_tag == true && m_result_major_tag == true )
		{
			m_result_value.append( ch , start , length );
		}
	}
}
