/*
 * Reads a returning 2200007 EEB, from a file or a string, into one LorsaRexEebRuecklaufendParam.
 * The inherited header reader fills the common fields. The first child of fachdaten then decides
 * between a receipt date and a fault with a code and a reason.
 */
package de.lorsarex;

import de.zenlatro.core.helper.ZenlatroParseException;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.helper.StringHelper;

import java.io.File;
import java.io.IOException;

import org.jdom.Element;

/**
 * Lesen der EEB-Daten aus 2200007.321 XML
 */
public class LorsaRex321EebReader extends LorsaRex321NachrichtReader {
    /**
     * Shared by both Get overloads, so every read with this instance writes into the same object.
     */
    LorsaRexEebRuecklaufendParam eebParam = new LorsaRexEebRuecklaufendParam();

    public LorsaRexEebRuecklaufendParam Get(File file) throws Exception {
        // Checked first so that a missing file is reported with its absolute path.
        if (!file.exists())
            throw new IOException(String.format("Das EEB-Helper-File existiert nicht: %s", file.getAbsolutePath()));

        String xml_string = FileHelper.ReadFileText(file, "UTF-8");
        return Get(xml_string);
    }


    public LorsaRexEebRuecklaufendParam Get(String xml_nachricht) throws Exception {
        Element root = ReadRootElement(xml_nachricht);
        ReadNachrichtenKopf(root, eebParam);
        ReadFachdaten(root);
        return eebParam;
    }

    /**
     * Only the first child of fachdaten counts. Any other element name there throws IOException.
     */
    private void ReadFachdaten(Element root) throws Exception {
        Element fachdaten = GetElement(root, LorsaRex321.FACHDATEN);
        Element content = GetFirstChild(fachdaten);
        if (IsName(content, LorsaRex321.EMPFANGSBESTAETIGUNG))
            ReadBestätigung(content);
        else if (IsName(content, LorsaRex321.STOERUNGSMELDUNG))
            ReadStoerung(content);
        else
            throw new IOException("Die Nachricht 'tns:nachricht.eeb.zuruecklaufend.2200007' ist nicht valide");
    }

    private void ReadStoerung(Element content) throws ZenlatroParseException {
        Element stoerung_id = GetElement(content, LorsaRex321.STOERUNGS_ID);
        Element code = GetElement(stoerung_id, LorsaRex321.CODE);
        Element stoerung_grund = GetElement(content, LorsaRex321.STOERUNGSGRUND);
        // StringHelper.Int turns the text of the code child below stoerungsID into the int fault
        // code.
        eebParam.stoerungsID = StringHelper.Int(code.getValue());
        eebParam.stoerungsgrund = StringHelper.GetText(stoerung_grund.getValue());
    }

    private void ReadBestätigung(Element content) {
        String value = content.getValue();
        eebParam.eeb_date = MyCalendar.ParseDate(value).GetDate();
        // Zero marks the receipt case and clears any fault code left from an earlier read.
        eebParam.stoerungsID = 0;
    }
}
