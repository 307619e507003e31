/*
 * Writes 3.5.1 Schriftgut messages through the 3.4.1 writer, swapping in the 3.5.1 template and
 * emitting each signature as its own datei element.
 */
package de.lorsarex.V3_5_1;

import de.lorsarex.DinSpec91379Helper;
import de.lorsarex.V3_4_1.LorsaRex341SchriftgutWriter;
import de.lorsarex.LorsaRexSchriftgutParam;

import org.jdom.Element;

public class LorsaRex351SchriftgutWriter extends LorsaRex341SchriftgutWriter
{
	public LorsaRex351SchriftgutWriter(LorsaRexSchriftgutParam param)
	{
		super(param);
	}

	@Override
    protected org.jdom.Document ReadDocument() throws Exception
	{
        return ReadDocument(LorsaRex351.XML_NACHRICHT_005005_DOC);
	}

	@Override
	protected void WriteSignatur(LorsaRexSchriftgutParam.Dokument dok, Element fachdaten_spezifisch)
	{
		// XJ 3.5.1 Signatur ist ein separates Element
        Element datei_element = (Element)doc_datei_element.clone();
		// The cloned datei element gets the signature file's name as dateiname and the signed
		// document's name as dateiname.bezugsdatei. Both names go through GetAsDatatypeC first,
		// and the bestandteil code is set to the signature code.
		WriteElement(datei_element,DinSpec91379Helper.GetAsDatatypeC(dok.getSignatur_dateiname()),datei_element.getNamespace(),"dateiname");
        WriteElement(datei_element,DinSpec91379Helper.GetAsDatatypeC(dok.getDateiname()),datei_element.getNamespace(),LorsaRex351.DATEINAME_BEZUGSDATEI);
		WriteElement(datei_element,DATEINAME_CODE_SIGNATUR,"bestandteil","code");

        InsertElement(fachdaten_spezifisch, datei_element);
	}
}
