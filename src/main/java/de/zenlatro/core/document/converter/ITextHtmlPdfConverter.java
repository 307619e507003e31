package de.zenlatro.core.document.converter;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Renders HTML into a PDF file (openhtmltopdf); the HTML is parsed leniently (jsoup), so it need not be XHTML.
 */
public class ITextHtmlPdfConverter
{

	public static void Convert( String html, File pdf_file ) throws IOException
	{
		// relative links (images, styles) resolve against the PDF's folder
		String base_uri = pdf_file.getAbsoluteFile().getParentFile().toURI().toString();
		// jsoup repairs loose HTML, and W3CDom turns it into the DOM the renderer takes.
		org.w3c.dom.Document document = new W3CDom().fromJsoup( Jsoup.parse( html, base_uri ) );
		// The PDF file is created before rendering, so an error during rendering leaves it
		// incomplete.
		try ( OutputStream stream = new FileOutputStream( pdf_file ) )
		{
			PdfRendererBuilder builder = new PdfRendererBuilder();
			builder.useFastMode();
			builder.withW3cDocument( document, base_uri );
			builder.toStream( stream );
			builder.run();
		}
	}//Convert

}//class
