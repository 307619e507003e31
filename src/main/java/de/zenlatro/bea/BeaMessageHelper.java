/*
 * Renders beA messages as HTML or PDF by filling bracketed placeholder tokens in HTML templates
 * that are read from the classpath once, when the class loads, and shared by every call.
 * GetHtmlFromMessage picks the route: a stored HTML rendering is returned unchanged, a returning
 * eEB message goes through GetFremdesEEBHtml, and any other message gets a Schriftsatz page with
 * header fields and attachment rows. The eEB pages merge data from a Schriftgut parameter and a
 * returning-eEB parameter, insert an OK or failure row, and append the raw XML made readable by
 * GetHtmlStringForXml. CreatePdfFromMessage runs the HTML step and then the HTML-to-PDF converter.
 * All substitution uses String.replace, so every occurrence of a token is replaced, not just the
 * first.
 */
package de.zenlatro.bea;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.document.converter.ITextHtmlPdfConverter;
import de.zenlatro.core.helper.ZenlatroDesktopHelper;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.HtmlHelperCore;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.helper.StringHelper;
import de.lorsarex.LorsaRex;
import de.lorsarex.LorsaRexEebRuecklaufendParam;
import de.lorsarex.LorsaRexHelper;
import de.lorsarex.LorsaRexSchriftgutParam;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class BeaMessageHelper
{
    /**
     * Token used both inside the eEB table template for the Schriftsatz page and, as a literal, in
     * the eEB body templates.
     */
    private final static String EEB_DOCLIST = "[EEB_DOCLIST]";

    /**
     * Each template is read exactly once during class initialization, so edits to the resources
     * take effect only after a restart.
     */
    private static final String EEB_EINGANG_BODY_HTML = FileHelper.ReadFileText("classpath:text/eeb_eingang.html");
    private static final String EEB_AUSGANG_BODY_HTML = FileHelper.ReadFileText("classpath:text/eeb_ausgang.html");
    private static final String EEB_OK_HTML = FileHelper.ReadFileText("classpath:text/eeb_ok_row.html");
    private static final String EEB_FAILED_HTML = FileHelper.ReadFileText("classpath:text/eeb_failed_row.html");
    private static final String BEA_BODY_HTML = FileHelper.ReadFileText("classpath:text/beamessage.html");
    private static final String BEA_ANHANG_ROW_HTML = FileHelper.ReadFileText("classpath:text/beamessage_anhang_row.html");
    private static final String BEA_KEIN_ANHANG_ROW_HTML = FileHelper.ReadFileText("classpath:text/beamessage_kein_anhang_row.html");
    private static final String BEA_EEB_TABLE_HTML = FileHelper.ReadFileText("classpath:text/beamessage_eeb_table.html");
    private static final String BEA_EEB_FAILED_HTML = FileHelper.ReadFileText("classpath:text/beamessage_eeb_failed.html");

    /**
     * Token names must match the template text exactly; replacement is literal, not a pattern.
     * "[EEB]" cannot match inside "[EEB_TABLE]", because it needs "]" right after "EEB".
     */
    private static final String EEB = "[EEB]";
    private static final String EEB_TABLE = "[EEB_TABLE]";
    private static final String NACHRICHT_TYP = "[NACHRICHT_TYP]";
    private static final String EINGANGDATUM = "[EINGANGDATUM]";
    private static final String MESSAGEID = "[MESSAGEID]";
    private static final String ABHOLDATUM = "[ABHOLDATUM]";
    private static final String ABSENDER = "[ABSENDER]";
    private static final String ANSCHRIFT = "[ANSCHRIFT]";
    private static final String EMPFAENGER = "[EMPFAENGER]";
    private static final String SAFEID = "[SAFEID]";
    private static final String AZ_JUSTIZ = "[AZ_JUSTIZ]";
    private static final String AZ_SONST = "[AZ_SONST]";
    private static final String BETREFF = "[BETREFF]";
    private static final String INHALT = "[INHALT]";
    private static final String ANHANG = "[ANHANG]";
    private static final String BEZEICHNUNG = "[BEZEICHNUNG]";
    private static final String TYP = "[TYP]";
    private static final String DATEINAME = "[DATEINAME]";

    /**
     * Any failure of the converter propagates to the caller.
     */
    public static void CreatePdfFromMessage(BeaMessage message, File pdf_file) throws Exception {
        String html_message = GetHtmlFromMessage(message);
        CreatePdfFromBeaHtml(html_message, pdf_file);
    }

    /**
     * A non-empty stored HTML rendering wins over both generated layouts; the stored value must
     * not be null, because isEmpty is called on it.
     */
    public static String GetHtmlFromMessage(BeaMessage message) {
        if (!message.get_darstellung_html().isEmpty()) {
            return message.get_darstellung_html();
        } else {
            if (message.IsEebRücklaufend()) {
                return GetHtmlFromBeaEebRücklaufendMessage(message);
            } else {
                return GetHtmlFromBeaSchriftsatzMessage(message);
            }
        }
    }

    /**
     * A parse failure is only logged; the parameter stays null and GetFremdesEEBHtml then uses its
     * unknown placeholder, so a page is still produced.
     */
    private static String GetHtmlFromBeaEebRücklaufendMessage(BeaMessage message) {
        LorsaRexEebRuecklaufendParam rücklaufendParam = null;
        try {
            rücklaufendParam = LorsaRex.GetEebRuecklaufendParam(message.get_nachricht_xml());
        } catch (Exception e) {
            LogHelper.Error(e);
        }
        // The message's own XML is passed through as well, so it appears at the end of the page.
        return GetFremdesEEBHtml(LorsaRexHelper.SetBeaDaten(LorsaRexSchriftgutParam.GetUnbekannt(), message), rücklaufendParam, message.get_nachricht_xml());
    }

    /**
     * Writes the PDF into the given file; the caller owns and chooses that file.
     */
    public static void CreatePdfFromBeaHtml(String html_string, File temp_file) throws Exception {
        ITextHtmlPdfConverter.Convert(html_string ,temp_file);
    }

    /**
     * Builds the page for an ordinary message. The pickup date is the time of rendering, so
     * rendering the same message twice gives different pickup dates.
     */
    public static String GetHtmlFromBeaSchriftsatzMessage(BeaMessage message) {
        String abhol_datum = MyCalendar.currentDateTime().GetDatumUmZeitUhr();
        String eingang_datum = new MyCalendar(message.get_empfangs_datum()).GetDatumUmZeitUhr();
        String nachricht_typ = message.get_subject_typ().GetName();
        String message_id = StringHelper.Long(message.get_message_id());
        String absender = message.get_sender_name();
        String absender_anschrift = message.get_sender_anschrift();
        String empfänger = message.get_postfach_name();
        String az_justiz = message.get_gericht_az();
        String az_sonst = message.get_sonst_az();
        String safe_id = message.get_sender_safe_id();
        String betreff = message.get_subject();
        String inhalt = message.get_nachricht();
        String top_eeb_hinweis = "";
        boolean is_eEB = false;
        boolean is_eEB_failed = false;
        // Stays empty unless an eEB request is found, so no attachment row is copied into the eEB
        // table in that case.
        List<String> anhang_eeb_dateiname_list = new LinkedList<>();

        LorsaRexSchriftgutParam schriftgutParam = LorsaRexHelper.GetSchriftgutParam(message);
        // A missing Schriftgut parameter is shown as a failed eEB evaluation, not as a plain
        // message without eEB. The null value is still passed on to GetAlias and GetTyp.
        if (schriftgutParam == null) {
            is_eEB_failed = true;
        } else {
            if (schriftgutParam.IsEebAnforderung()) {
                is_eEB = true;
                top_eeb_hinweis = "eEB";
                anhang_eeb_dateiname_list = schriftgutParam.GetAnhangEEBDateinameList();
            }
        }

        StringBuilder anhang_row_list = new StringBuilder(400);
        StringBuilder eeb_row_list = new StringBuilder(400);
        int nummer = 1;
        // Rows are numbered from 1 in the order of the attachment list; three attachments give
        // "1.", "2." and "3.".
        for (BeaMessage.BeaAttachment bea_attachment : message.get_attachment_list()) {
            String alias = GetAlias(bea_attachment, schriftgutParam);
            String typ = GetTyp(bea_attachment, schriftgutParam);
            String dateiname = bea_attachment.get_filename();
            String html_row = BEA_ANHANG_ROW_HTML.replace("[NUMMER]", StringHelper.Int(nummer) + ".");
            html_row = html_row.replace(BEZEICHNUNG, HtmlHelperCore.Escape(alias));
            html_row = html_row.replace(TYP, typ);
            html_row = html_row.replace(DATEINAME, HtmlHelperCore.Escape(dateiname));
            anhang_row_list.append(html_row);
            // The match is by exact, case-sensitive file name. A matching attachment gets the very
            // same row, with the same number, in both the full list and the eEB list.
            if (anhang_eeb_dateiname_list.contains(dateiname)) {
                eeb_row_list.append(html_row);
            }
            nummer++;
        }
        // With no attachments a single placeholder row fills the attachment section instead of an
        // empty table.
        if (anhang_row_list.length() == 0) {
            anhang_row_list.append(BEA_KEIN_ANHANG_ROW_HTML);
        }

        String eeb_table = "";
        // Failure takes precedence over a request. When neither applies, the table stays empty and
        // the token is simply removed from the page.
        if (is_eEB_failed) {
            eeb_table = BEA_EEB_FAILED_HTML;
        } else
        if (is_eEB) {
            eeb_table = BEA_EEB_TABLE_HTML;
            eeb_table = eeb_table.replace(EEB_DOCLIST, eeb_row_list.toString());
        }

        // Type, dates and message ID are inserted without escaping; all free-text fields from the
        // message go through HTML escaping.
        String html_string = BEA_BODY_HTML.replace(NACHRICHT_TYP, nachricht_typ);
        // Puts "eEB" into the header only for an eEB request; otherwise the token is blanked.
        html_string = html_string.replace(EEB, top_eeb_hinweis);
        html_string = html_string.replace(EINGANGDATUM, eingang_datum);
        html_string = html_string.replace(MESSAGEID, message_id);
        html_string = html_string.replace(ABHOLDATUM, abhol_datum);
        html_string = html_string.replace(ABSENDER, HtmlHelperCore.Escape(absender));
        html_string = html_string.replace(ANSCHRIFT, HtmlHelperCore.Escape(absender_anschrift));
        html_string = html_string.replace(EMPFAENGER, HtmlHelperCore.Escape(empfänger));
        html_string = html_string.replace(SAFEID, HtmlHelperCore.Escape(safe_id));
        html_string = html_string.replace(AZ_JUSTIZ, HtmlHelperCore.Escape(az_justiz));
        html_string = html_string.replace(AZ_SONST, HtmlHelperCore.Escape(az_sonst));
        html_string = html_string.replace(BETREFF, HtmlHelperCore.Escape(betreff));
        html_string = html_string.replace(INHALT, HtmlHelperCore.Escape(inhalt));
        html_string = html_string.replace(ANHANG, anhang_row_list.toString());
        html_string = html_string.replace(EEB_TABLE, eeb_table);

        return html_string;
    }

    /**
     * Picks the type column. A document listed in the Schriftgut data gives its document type,
     * unless it is of type Sonstige and a meta file, which gives "Metadatei". An unlisted file
     * gives "Metadatei" if it is a meta file, else "keine Angabe"; for example an unlisted
     * "schriftsatz.pdf.p7s" yields "Metadatei".
     */
    private static String GetTyp(BeaMessage.BeaAttachment bea_attachment, LorsaRexSchriftgutParam schriftgutParam) {
        String dateiname = bea_attachment.get_filename();
        LorsaRexSchriftgutParam.Dokument doc = LorsaRexHelper.GetDok(bea_attachment.get_filename(), schriftgutParam);
        if (doc != null){
            if ((doc.getDoctyp() == LorsaRexSchriftgutParam.DokTyp.Sonstige) && IsMetaFile(dateiname)) {
                return "Metadatei";
            }
            return StringHelper.GetText(doc.getDokumenttyp());
        }
        if (IsMetaFile(dateiname)) {
            return "Metadatei";
        }
        return "keine Angabe";
    }

    /**
     * Suffixes are compared case-insensitively, so "X.P7S" matches. The transfer note must be the
     * whole file name, in any case. A null name throws.
     */
    public static boolean IsMetaFile(String filename) {
        if (filename.toLowerCase().endsWith(".pkcs7")) {
            return true;
        }
        if (filename.toLowerCase().endsWith(".ps7")) {
            return true;
        }
        if (filename.toLowerCase().endsWith(".p7s")) {
            return true;
        }
        if (filename.toLowerCase().equals("transfervermerk.html")) {
            return true;
        }
        return false;
    }

    /**
     * Same signature suffixes as IsMetaFile, but without the transfer-note file name.
     */
    public static boolean IsSignaturFile(String filename) {
        if (filename.toLowerCase().endsWith(".pkcs7")) {
            return true;
        }
        if (filename.toLowerCase().endsWith(".ps7")) {
            return true;
        }
        if (filename.toLowerCase().endsWith(".p7s")) {
            return true;
        }
        return false;
    }

    /**
     * Uses the display name of the matching Schriftgut document. Otherwise it uses the name of the
     * attachment's type, which is dropped when it only repeats the file name. Either way, an empty
     * result becomes "keine Angabe".
     */
    private static String GetAlias(BeaMessage.BeaAttachment bea_attachment, LorsaRexSchriftgutParam schriftgutParam) {
        LorsaRexSchriftgutParam.Dokument doc = LorsaRexHelper.GetDok(bea_attachment.get_filename(), schriftgutParam);
        if (doc != null) {
            String alias = StringHelper.GetText(doc.getAnzeigename());
            return alias.isEmpty() ? "keine Angabe" : alias;
        }
        String alias = bea_attachment.get_typ().GetName();
        if (alias.equals(bea_attachment.get_filename())) {
            alias = "";
        }
        return alias.isEmpty() ? "keine Angabe" : alias;
    }

    /**
     * Fills the incoming eEB template from Schriftgut data alone. The [EEB_INHALT] and [EEB_XML]
     * tokens stay in the result for later filling, for example by InsertEEBContent.
     */
    @Deprecated
    public static String GetEEBAnforderungHtml(LorsaRexSchriftgutParam schriftgutParam) {
        String eeb_empfänger_id = schriftgutParam.getEmpfängerID();
        String eeb_empfänger_aktenzeichen = schriftgutParam.getEmpfängerAktenzeichen();
        String eeb_fremde_nachrichten_id = schriftgutParam.getAbsenderNachrichtID();
        String eeb_eigene_id = schriftgutParam.getAbsenderID();
        String eeb_eigenes_aktenzeichen = schriftgutParam.getAbsenderAktenzeichen();
        String eeb_dokumente_row_list = schriftgutParam.GetEebDokumentRowList();

        return EEB_EINGANG_BODY_HTML.replace("[ABSENDER_NAME]", HtmlHelperCore.Escape(schriftgutParam.getBeaSenderName()))
                .replace("[MESSAGE_DATUM]", StringHelper.datum_ohne_zeit(schriftgutParam.getBeaEmpfangDate()))
                .replace("[MESSAGE_SUBJECT]", HtmlHelperCore.Escape(schriftgutParam.getBeaSubject()))
                .replace("[BEA_MESSAGE_ID]", schriftgutParam.getBeaMessageID())
                .replace("[EEB_EMPFAENGER_ID]", eeb_empfänger_id)
                .replace("[EMPFAENGER_AKTENZEICHEN]", eeb_empfänger_aktenzeichen)
                .replace("[FREMDE_NACHRICHTEN_ID]", eeb_fremde_nachrichten_id)
                .replace("[EIGENE_ABSENDER_ID]", eeb_eigene_id)
                .replace("[EIGENE_ABSENDER_NAME]", schriftgutParam.getBeaPostfachName())
                .replace("[EIGENES_AKTENZEICHEN]", eeb_eigenes_aktenzeichen)
                .replace("[EEB_DOCLIST]", eeb_dokumente_row_list);
    }

    /**
     * Takes the message header from the message and the eEB fields from the returning parameter.
     * It is the only method here that fills [EIN_AUSGANG], and the document list is left empty.
     */
    @Deprecated
    public static String GetEigenesEEBHtml(BeaMessage message, LorsaRexEebRuecklaufendParam eeb_helper) {
        String eeb_empfänger_id = eeb_helper.getEmpfängerID();
        String eeb_empfänger_aktenzeichen = eeb_helper.getEmpfängerAktenzeichen();
        String eeb_fremde_nachrichten_id = eeb_helper.getAbsenderNachrichtID();
        String eeb_absender_id = eeb_helper.getAbsenderID();
        String eeb_absender_aktenzeichen = eeb_helper.getAbsenderAktenzeichen();
        String eeb_dokumente_row_list = "";

        return EEB_EINGANG_BODY_HTML.replace("[EIN_AUSGANG]", "Ausgehende Nachricht")
                .replace("[ABSENDER_NAME]", HtmlHelperCore.Escape(message.GetBeaSenderName()))
                .replace("[MESSAGE_DATUM]", StringHelper.datum_ohne_zeit(message.get_empfangs_datum()))
                .replace("[MESSAGE_SUBJECT]", HtmlHelperCore.Escape(message.GetBeaSubject()))
                .replace("[BEA_MESSAGE_ID]", StringHelper.Long(message.GetMessageID()))
                .replace("[EEB_EMPFAENGER_ID]", eeb_empfänger_id)
                .replace("[EMPFAENGER_AKTENZEICHEN]", eeb_empfänger_aktenzeichen)
                .replace("[FREMDE_NACHRICHTEN_ID]", eeb_fremde_nachrichten_id)
                .replace("[EIGENE_ABSENDER_ID]", eeb_absender_id)
                .replace("[EIGENE_ABSENDER_NAME]", message.GetPostfachName())
                .replace("[EIGENES_AKTENZEICHEN]", eeb_absender_aktenzeichen)
                .replace("[EEB_DOCLIST]", eeb_dokumente_row_list);
    }

    /**
     * Null parameters are replaced by their unknown placeholders, so the tokens always get some
     * value. The header comes from the Schriftgut data and the eEB identifiers from the returning
     * parameter; the other side's message ID comes from the returning parameter's recipient
     * message ID.
     */
    public static String GetFremdesEEBHtml(LorsaRexSchriftgutParam schriftgutParam, LorsaRexEebRuecklaufendParam rücklaufendParam, String xml_code) {
        schriftgutParam = schriftgutParam != null ? schriftgutParam : LorsaRexSchriftgutParam.GetUnbekannt();
        rücklaufendParam = rücklaufendParam != null ? rücklaufendParam : LorsaRexEebRuecklaufendParam.GetUnbekannt();

        String eeb_empfänger_id = rücklaufendParam.getEmpfängerID();
        String eeb_empfänger_aktenzeichen = rücklaufendParam.getEmpfängerAktenzeichen();
        String eeb_fremde_nachrichten_id = rücklaufendParam.getEmpfaengerNachrichtID();
        String eeb_absender_id = rücklaufendParam.getAbsenderID();
        String eeb_absender_aktenzeichen = rücklaufendParam.getAbsenderAktenzeichen();
        String schriftgut_dokumente_row_list = schriftgutParam.GetEebDokumentRowList();

        String schriftgut_bea_subject = schriftgutParam.getBeaSubject();
        Date schriftgut_bea_empfangsdate = schriftgutParam.getBeaEmpfangDate();
        String schriftgut_bea_sendername = schriftgutParam.getBeaSenderName();
        String schriftgut_bea_messageID = schriftgutParam.getBeaMessageID();
        String schriftgut_bea_postfachname = schriftgutParam.getBeaPostfachName();

        String eeb_body = EEB_EINGANG_BODY_HTML.replace("[ABSENDER_NAME]", HtmlHelperCore.Escape(schriftgut_bea_sendername))
                .replace("[MESSAGE_DATUM]", StringHelper.datum_ohne_zeit(schriftgut_bea_empfangsdate))
                .replace("[MESSAGE_SUBJECT]", HtmlHelperCore.Escape(schriftgut_bea_subject))
                .replace("[BEA_MESSAGE_ID]", schriftgut_bea_messageID)
                .replace("[EEB_EMPFAENGER_ID]", eeb_empfänger_id)
                .replace("[EMPFAENGER_AKTENZEICHEN]", eeb_empfänger_aktenzeichen)
                .replace("[FREMDE_NACHRICHTEN_ID]", eeb_fremde_nachrichten_id)
                .replace("[EIGENE_ABSENDER_ID]", eeb_absender_id)
                .replace("[EIGENE_ABSENDER_NAME]", schriftgut_bea_postfachname)
                .replace("[EIGENES_AKTENZEICHEN]", eeb_absender_aktenzeichen)
                .replace("[EEB_DOCLIST]", schriftgut_dokumente_row_list);

        // On failure the code column has the form "ID (text)": a Störungs-ID of 3 is shown as "3
        // (" plus its Fehlernummer text plus ")". The reason is HTML-escaped.
        if (rücklaufendParam.IsEebOK()) {
            String ok_row = EEB_OK_HTML.replace("[DATUM]", StringHelper.datum_ohne_zeit(rücklaufendParam.getEeb_date()));
            eeb_body = eeb_body.replace("[EEB_INHALT]", ok_row);
        } else {
            String failed_row = EEB_FAILED_HTML.replace("[FEHLERCODE]", StringHelper.Int(rücklaufendParam.getStoerungsID()) + " (" + rücklaufendParam.GetFehlernummerText() + ")");
            failed_row = failed_row.replace("[FEHLERGRUND]", HtmlHelperCore.Escape(rücklaufendParam.getStoerungsgrund()));
            eeb_body = eeb_body.replace("[EEB_INHALT]", failed_row);
        }

        // The XML must not be null, because GetHtmlStringForXml calls replace on it directly.
        String eeb_xml_html_string = GetHtmlStringForXml(xml_code);
        eeb_body = eeb_body.replace("[EEB_XML]", eeb_xml_html_string);
        return eeb_body;
    }

    /**
     * Same steps as GetFremdesEEBHtml, but fills the outgoing template instead of the incoming
     * one.
     */
    public static String GetEigenesEEBHtml(LorsaRexSchriftgutParam schriftgutParam, LorsaRexEebRuecklaufendParam rücklaufendParam, String xml_code) {
        schriftgutParam = schriftgutParam != null ? schriftgutParam : LorsaRexSchriftgutParam.GetUnbekannt();
        rücklaufendParam = rücklaufendParam != null ? rücklaufendParam : LorsaRexEebRuecklaufendParam.GetUnbekannt();

        String eeb_empfänger_id = rücklaufendParam.getEmpfängerID();
        String eeb_empfänger_aktenzeichen = rücklaufendParam.getEmpfängerAktenzeichen();
        String eeb_fremde_nachrichten_id = rücklaufendParam.getEmpfaengerNachrichtID();
        String eeb_absender_id = rücklaufendParam.getAbsenderID();
        String eeb_absender_aktenzeichen = rücklaufendParam.getAbsenderAktenzeichen();
        String eeb_dokumente_row_list = schriftgutParam.GetEebDokumentRowList();

        String eeb_body = EEB_AUSGANG_BODY_HTML.replace("[ABSENDER_NAME]", HtmlHelperCore.Escape(schriftgutParam.getBeaSenderName()))
                .replace("[MESSAGE_DATUM]", StringHelper.datum_ohne_zeit(schriftgutParam.getBeaEmpfangDate()))
                .replace("[MESSAGE_SUBJECT]", HtmlHelperCore.Escape(schriftgutParam.getBeaSubject()))
                .replace("[BEA_MESSAGE_ID]", schriftgutParam.getBeaMessageID())
                .replace("[EEB_EMPFAENGER_ID]", eeb_empfänger_id)
                .replace("[EMPFAENGER_AKTENZEICHEN]", eeb_empfänger_aktenzeichen)
                .replace("[FREMDE_NACHRICHTEN_ID]", eeb_fremde_nachrichten_id)
                .replace("[EIGENE_ABSENDER_ID]", eeb_absender_id)
                .replace("[EIGENE_ABSENDER_NAME]", schriftgutParam.getBeaPostfachName())
                .replace("[EIGENES_AKTENZEICHEN]", eeb_absender_aktenzeichen)
                .replace("[EEB_DOCLIST]", eeb_dokumente_row_list);

        if (rücklaufendParam.IsEebOK()) {
            String ok_row = EEB_OK_HTML.replace("[DATUM]", StringHelper.datum_ohne_zeit(rücklaufendParam.getEeb_date()));
            eeb_body = eeb_body.replace("[EEB_INHALT]", ok_row);
        } else {
            String failed_row = EEB_FAILED_HTML.replace("[FEHLERCODE]", StringHelper.Int(rücklaufendParam.getStoerungsID()) + " (" + rücklaufendParam.GetFehlernummerText() + ")");
            failed_row = failed_row.replace("[FEHLERGRUND]", HtmlHelperCore.Escape(rücklaufendParam.getStoerungsgrund()));
            eeb_body = eeb_body.replace("[EEB_INHALT]", failed_row);
        }

        String eeb_xml_html_string = GetHtmlStringForXml(xml_code);
        eeb_body = eeb_body.replace("[EEB_XML]", eeb_xml_html_string);
        return eeb_body;
    }

    /**
     * Fills only [EEB_INHALT] in HTML built elsewhere. Unlike the parameter-based variants, the
     * failure row shows the bare code without text in parentheses, and the reason is inserted
     * exactly as given.
     */
    public static String InsertEEBContent(String eeb_html, EEBCreateParam create_param) {
        if (create_param.IsEEB_OK()) {
            String ok_row = EEB_OK_HTML.replace("[DATUM]", StringHelper.datum_ohne_zeit(create_param.GetEingangDatum()));
            return eeb_html.replace("[EEB_INHALT]", ok_row);
        } else {
            String failed_row = EEB_FAILED_HTML.replace("[FEHLERCODE]", StringHelper.Int(create_param.GetCode()));
            failed_row = failed_row.replace("[FEHLERGRUND]", create_param.GetStörungGrund());
            return eeb_html.replace("[EEB_INHALT]", failed_row);
        }
    }

    /**
     * Manual preview: it reads a template and a sample XML from fixed local paths, renders them to
     * a unique temporary PDF and opens it on the desktop. Errors are only printed.
     */
    public static void main(String[] args) {
        try {
            File temp_file = FileHelper.GetUniqueTempFile("eeb_text", "pdf");

            String eeb_html = FileHelper.ReadFileText("/Develop/projects/ProjectResource/text/eeb.html");
            String eeb_xml_string = FileHelper.ReadFileText("/Users/example/Documents/entwickler/planungen/beA EB Testnachricht aus Echtsystem/EBs in Varianten/Nachricht1250451/lorsarex_nachricht.xml");
            eeb_xml_string = GetHtmlStringForXml(eeb_xml_string);
            eeb_html = eeb_html.replace("[EEB_XML]", eeb_xml_string);
            CreatePdfFromBeaHtml(eeb_html, temp_file);
            ZenlatroDesktopHelper.Open(temp_file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Angle brackets are escaped first, so the <br> tags inserted afterwards stay real markup.
     * Line breaks with seven &nbsp; are added before xmlns:xsi and xsi:schema, so namespace
     * attributes start on their own indented lines.
     */
    public static String GetHtmlStringForXml(String eeb_xml_string) {
        eeb_xml_string = eeb_xml_string.replace("<", "&lt;").replace(">", "&gt;")
                .replace("xmlns:xsi", "\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; xmlns:xsi").replace("xsi:schema", "\n&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; xsi:schema")
                .replace("\n", "<br>");
        // Each pair of spaces becomes one &nbsp;, so three spaces become "&nbsp; ". Every escaped
        // tag is wrapped in a grey span; "<a  b>" ends up as a span around "&lt;a&nbsp;b&gt;". The
        // span step has to come last, after all &lt; and &gt; exist.
        eeb_xml_string = eeb_xml_string.replace("  ", "&nbsp;").replace("&lt;", "<span style=\"color:#999999;font-weight:normal;\">&lt;").replace("&gt;", "&gt;</span>");
        return eeb_xml_string;
    }
}
