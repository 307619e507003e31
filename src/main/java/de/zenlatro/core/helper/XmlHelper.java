package de.zenlatro.core.helper;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * Reads and writes XML files with jdom; no DTDs or external entities are loaded.
 */
public class XmlHelper
{

	public Element GetRootElement( String path ) throws JDOMException, IOException
	{
		// Uses the builder below, so a file with a DOCTYPE fails with JDOMException.
		return CreateBuilder().build( new java.io.File( path ) ).getRootElement();
	}//GetRootElement


	/**
	 * A parser that refuses DTDs and loads no external entities.
	 */
	public static SAXBuilder CreateBuilder()
	{
		SAXBuilder builder = new SAXBuilder();
		// Refusing any DOCTYPE also shuts out entity definitions inside the document.
		builder.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		// The two entity features stay off as a second barrier in case the DOCTYPE feature is not
		// applied.
		builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		// Entity references stay as reference nodes instead of being replaced by their text.
		builder.setExpandEntities( false );
		return builder;
	}//CreateBuilder


	/**
	 * The first element below the parent (at any depth) with this local name, whatever its
	 * namespace; null when there is none.
	 */
	public Element GetElement( Element parent, String name )
	{
		// Walks depth first in document order, so the first match in the file wins; the parent
		// itself is not tested.
		Iterator<?> iterator = parent.getDescendants( new ElementFilter() );
		while ( iterator.hasNext() )
		{
			Element element = (Element) iterator.next();
			// getName is the local name without prefix, so the namespace plays no part.
			if ( element.getName().equals( name ) )
				return element;
		}
		return null;
	}//GetElement


	/**
	 * Writes the document of the root element to the file, UTF-8 and indented.
	 */
	public void SaveXmlFile( String path, Element root ) throws IOException
	{
		// An element belongs to at most one document, so only a detached root gets a new one.
		Document document = root.getDocument() != null ? root.getDocument() : new Document( root );
		// Overwrites the file; the stream is closed even when writing fails.
		try ( OutputStream stream = new FileOutputStream( path ) )
		{
			new XMLOutputter( Format.getPrettyFormat().setEncoding( "UTF-8" ) ).output( document, stream );
		}
	}//SaveXmlFile

}//class
