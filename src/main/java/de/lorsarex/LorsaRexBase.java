/*
 * Holds the header data shared by LorsaRex messages: both parties' Aktenzeichen, sender and
 * recipient participants, message IDs, a sending priority and the bea_ fields with sender name,
 * message ID, subject, receive date and postfach name. Several text getters pass the stored value
 * through LorsaRexHelper.GetLatin, so setters keep the raw input and conversion happens on every
 * read. The sending priority is checked against a fixed code list held in the static PRIO_MAP, and
 * static helpers expose that list, test codes against it and map codes to display text. A
 * generated sender message ID is assigned when an instance is created.
 */
package de.lorsarex;

import de.zenlatro.core.helper.ObjectHelper;
import de.zenlatro.core.helper.RandomHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LorsaRexBase
{
    /**
     * A participant identified by one of two IDs; each setter clears the other ID, so after a
     * setter call only the ID just given is held.
     */
    public static class Teilnehmer
    {
        String sonstige_id = "";
        String gericht_id = "";

        /**
         * Returns the court ID when one is set and the sonstige ID otherwise, both run through
         * GetLatin.
         */
        public String GetID() {
            if (!gericht_id.isEmpty())
                return LorsaRexHelper.GetLatin(gericht_id);

            return LorsaRexHelper.GetLatin(sonstige_id);
        }

        /**
         * Depends only on the court ID, e.g. SetGerichtID with a non-empty value makes this true,
         * and a later SetSonstigeID makes it false again.
         */
        public boolean IsGericht() { return !gericht_id.isEmpty(); }

        public Teilnehmer SetSonstigeID(String id) {
            sonstige_id = id;
            gericht_id = "";
            return this;
        }

        public Teilnehmer SetGerichtID(String id) {
            gericht_id = id;
            sonstige_id = "";
            return this;
        }
    }

    /**
     * Fallback for the priority; it is not one of the three-digit keys of PRIO_MAP.
     */
    public static String NO_SENDUNG_PRIO = "";

    String  aktenzeichen_absender = "";
    String  aktenzeichen_empfänger = "";
    /**
     * Set to the creation time of this object, not of the message; LorsaRex321SchriftgutWriter
     * writes the current time instead of this value.
     */
    Date erstellungszeitpunkt = new Date();
    /**
     * Null until set; getAbsenderID and getEmpfängerID then return an empty string instead of
     * failing.
     */
    Teilnehmer absender = null;
    Teilnehmer empfänger = null;
    /**
     * Default ID generated per instance by joining "ad", the current milliseconds, "0da" and a
     * random number in that order, e.g. 123 ms and random 42 give "ad1230da42" before GetUUDType
     * converts it. Instances created in the same millisecond differ only in the random part.
     */
    String absender_nachricht_ID = LorsaRexHelper.GetUUDType("ad" + StringHelper.Long(System.currentTimeMillis())
                    + "0da" + RandomHelper.GetRandom(0,100000));
    String empfänger_nachricht_ID = "";
    /**
     * Assigned only through setSendungspriorität, which first passes the value through
     * GetAllowedPrioKey.
     */
    private String sendungspriorität = NO_SENDUNG_PRIO;

    /**
     * The public bea_ fields can be set directly, bypassing the setters; the name, subject and
     * postfach name getters still convert on read.
     */
    public String  bea_sender_name = "";
    public String  bea_message_ID = "";
    public String  bea_subject = "";
    public Date bea_empfang_date = new Date();
    String bea_postfach_name = "";

    /**
     * Aktenzeichen des Absenders
     * @return die Aktenzeichen des Absender
     */
    public String getAbsenderAktenzeichen() {
        // Converted on each read; the stored value stays exactly as it was given.
        return LorsaRexHelper.GetLatin(aktenzeichen_absender);
    }

    public void setAbsenderAktenzeichen(String aktenzeichen_absender) {
        this.aktenzeichen_absender = aktenzeichen_absender;
    }

    /**
     * Aktenzeichen des Empfänger
     * @return Aktenzeichen des Empfänger
     */
    public String getEmpfängerAktenzeichen() {
        return LorsaRexHelper.GetLatin(aktenzeichen_empfänger);
    }

    /**
     * Aktenzeichen des Empfänger
     * @param aktenzeichen_empfänger - Aktenzeichen des Empfänger
     */
    public void setEmpfängerAktenzeichen(String aktenzeichen_empfänger) {
        this.aktenzeichen_empfänger = aktenzeichen_empfänger;
    }

    public Date getErstellungszeitpunkt() {
        return erstellungszeitpunkt;
    }


    public void setErstellungszeitpunkt(Date erstellungszeitpunkt) {
        this.erstellungszeitpunkt = erstellungszeitpunkt;
    }


    public Teilnehmer getAbsender() {
        return absender;
    }

    /**
     * @return Id of the Sender, leer wenn kein Absender gesetzt ist
     */
    public String getAbsenderID() {
        return absender == null ? "" : absender.GetID();
    }

    /**
     * @param teilnehmer - Teilnehmer mit entsprechender ID (Gericht oder sonstige)
     */
    public void setAbsender(Teilnehmer teilnehmer) {
        absender = teilnehmer;
    }

    public Teilnehmer getEmpfänger() {
        return empfänger;
    }

    /**
     * @return id of the target, leer wenn kein Empfänger gesetzt ist
     */
    public String getEmpfängerID() {
        return empfänger == null ? "" : empfänger.GetID();
    }

    /**
     * @param teilnehmer with the id of the target
     */
    public void setEmpfänger(Teilnehmer teilnehmer) {
        empfänger = teilnehmer;
    }

    /**
     * Empfänger über eine sonstige ID
     * @param id of the target
     */
    public void setEmpfängerSonstige(String id) {
        // Replaces any previous recipient object instead of changing it, so a Teilnehmer obtained
        // earlier through getEmpfänger keeps its old ID.
        empfänger = new Teilnehmer().SetSonstigeID(id);
    }

    /**
     * Empfänger über die Gerichtskennzahl
     * @param code - id of the target
     */
    public void setEmpfängerGericht(String code) {
        empfänger = new Teilnehmer().SetGerichtID(code);
    }

    public String getAbsenderNachrichtID() {
        return absender_nachricht_ID;
    }

    /**
     * ID, die der Absender dieser Nachricht vergibt
     * @param nachricht_ID - die id des absenders dieser Nachricht
     */
    public void setAbsenderNachrichtID(String nachricht_ID) {
        this.absender_nachricht_ID = nachricht_ID;
    }
    /**
     * Converts the UID with GetUUDType, the same conversion used for the generated default ID.
     */
    public void setAbsenderNachrichtID(ZenlatroUID uid) {
        setAbsenderNachrichtID(LorsaRexHelper.GetUUDType(uid));
    }
    /**
     * Returned as stored, without GetLatin, unlike the Aktenzeichen getters; the writer drops
     * fremdeNachrichtenID when this value is empty.
     */
    public String getEmpfaengerNachrichtID() {
        return empfänger_nachricht_ID;
    }

    /**
     * ID, die der Empfänger dieser Nachricht vergibt
     * @param nachricht_ID - die id des Empfängers dieser Nachricht
     */
    public void setEmpfängerNachrichtID(String nachricht_ID) {
        this.empfänger_nachricht_ID = nachricht_ID;
    }

    public String getBeaSenderName() {
        return LorsaRexHelper.GetLatin(bea_sender_name);
    }

    public void setBeaSenderName(String sender_name) {
        bea_sender_name = sender_name;
    }

    public String getBeaMessageID() {
        return bea_message_ID;
    }

    public void setBeaMessageID(String message_ID) {
        bea_message_ID = message_ID;
    }

    public String getBeaSubject() {
        return LorsaRexHelper.GetLatin(bea_subject);
    }

    public void setBeaSubject(String subject) {
        bea_subject = subject;
    }

    public Date getBeaEmpfangDate() {
        return bea_empfang_date;
    }

    public void setBeaEmpfangDate(Date empfang_date) {
        bea_empfang_date = empfang_date;
    }

    public String getBeaPostfachName() {
        return LorsaRexHelper.GetLatin(bea_postfach_name);
    }

    public void setBeaPostfachName(String postfachName) {
        bea_postfach_name = postfachName;
    }

    /**
     * Built once when the class is loaded. GetAllowedPrioMap returns a new map on each call, so
     * changes to a returned map never reach PRIO_MAP.
     */
    private static Map<String, String> PRIO_MAP = GetAllowedPrioMap();

    /**
     * @return erlaubte Codeliste für Prio (Code auf Text)
     */
    public static Map<String, String> GetAllowedPrioMap()   {
        // LinkedHashMap keeps insertion order, so keys come out in the listed order from 001 up to
        // 299; Collections.synchronizedMap wraps it so that single calls are synchronized.
        Map<String, String> map = Collections.synchronizedMap(new LinkedHashMap<String, String>());
        // 001	eilt
        // 100..199 Gerichte
        // 200..299 Staatsanwaltschaften
        map.put("001", "Eilt");
        map.put("100", "Gerichtlicher Bereitschaftsdienst Betreuungssachen");
        map.put("101", "Gerichtlicher Bereitschaftsdienst Familiensachen");
        map.put("102", "Gerichtlicher Bereitschaftsdienst Insolvenzsachen");
        map.put("103", "Gerichtlicher Bereitschaftsdienst Nachlasssachen");
        map.put("104", "Gerichtlicher Bereitschaftsdienst Unterbringungssachen (zivilrechtlich)");
        map.put("105", "Gerichtlicher Bereitschaftsdienst Wohnungseigentumssachen");
        map.put("106", "Gerichtlicher Bereitschaftsdienst Zwangsvollstreckungssachen");
        map.put("125", "Gerichtlicher Bereitschaftsdienst sonstige Zivilsachen");
        map.put("126", "Gerichtlicher Bereitschaftsdienst Haftsachen (Abschiebung/Auslieferung)");
        map.put("127", "Gerichtlicher Bereitschaftsdienst Gefahrenabwehr (Polizei- und Sicherheitsrecht)");
        map.put("128", "Gerichtlicher Bereitschaftsdienst Unterbringungs-/Freiheitsentziehungssachen (öffentlich-rechtlich)");
        map.put("129", "Gerichtlicher Bereitschaftsdienst Fixierungen (öffentlich-rechtlich)");
        map.put("151", "Gerichtlicher Bereitschaftsdienst Ermittlungsrichterliche Maßnahmen (Erwachsene)");
        map.put("152", "Gerichtlicher Bereitschaftsdienst Ermittlungsrichterliche Maßnahmen (Jugendliche und Heranwachsende)");
        map.put("153", "Gerichtlicher Bereitschaftsdienst Haftrichterliche Maßnahmen (Erwachsene)");
        map.put("154", "Gerichtlicher Bereitschaftsdienst Haftrichterliche Maßnahmen (Jugendliche und Heranwachsende)");
        map.put("155", "Gerichtlicher Bereitschaftsdienst Jugendstrafsachen");
        map.put("175", "Gerichtlicher Bereitschaftsdienst sonstige Strafsachen");
        map.put("199", "allgemeiner gerichtlicher Bereitschaftsdienst");
        map.put("200", "Staatsanwaltschaftlicher Bereitschaftsdienst Fußballsachen");
        map.put("201", "Staatsanwaltschaftlicher Bereitschaftsdienst Haftsachen");
        map.put("202", "Staatsanwaltschaftlicher Bereitschaftsdienst Internetkriminalität");
        map.put("203", "Staatsanwaltschaftlicher Bereitschaftsdienst Kapitalsachen");
        map.put("204", "Staatsanwaltschaftlicher Bereitschaftsdienst organisierte Kriminalität");
        map.put("205", "Staatsanwaltschaftlicher Bereitschaftsdienst Pressebereitschaftsdienst");
        map.put("206", "Staatsanwaltschaftlicher Bereitschaftsdienst Rotlichtkriminalität");
        map.put("207", "Staatsanwaltschaftlicher Bereitschaftsdienst Staatsschutz- und sonstige politisch motivierte Strafsachen");
        map.put("208", "Staatsanwaltschaftlicher Bereitschaftsdienst Verkehrssachen");
        map.put("209", "Staatsanwaltschaftlicher Bereitschaftsdienst Vorführbereitschaftsdienst");
        map.put("297", "allgemeiner staatsanwaltschaftlicher Bereitschaftsdienst");
        map.put("298", "allgemeiner amtsanwaltschaftlicher Bereitschaftsdienst");
        map.put("299", "allgemeiner Rechtspflegerbereitschaftsdienst");

        return map;
    }

    /**
     * Returns a new copy of the keys in list order on each call, so callers may modify it without
     * affecting PRIO_MAP.
     */
    public static List<String> GetPrioKeySet() {
        return new LinkedList<String>(PRIO_MAP.keySet());
    }

    public void setSendungspriorität(String priorität) {
        this.sendungspriorität = GetAllowedPrioKey(priorität);
    }

    public String getSendungspriorität() {
        return sendungspriorität;
    }

    /**
     * True only when the stored code is one of the listed keys. A new instance starts with
     * NO_SENDUNG_PRIO, so this stays false until a listed code is stored.
     */
    public boolean isSendungspriorität() {
        return GetPrioKeySet().contains(sendungspriorität);
    }

    public static boolean IsSendungsPrio(String prio) {
        return GetPrioKeySet().contains(prio);
    }

    /**
     * Passes the code, the allowed key list and NO_SENDUNG_PRIO as the fallback to
     * ObjectHelper.GetValidValue, then casts the result to String.
     */
    public static String GetAllowedPrioKey(String code)  {
        return (String)ObjectHelper.GetValidValue(code,
                        GetPrioKeySet(), NO_SENDUNG_PRIO);
    }

    /**
     * Looks the code up in PRIO_MAP, e.g. 001 gives Eilt and 300 gives Keine Priorität. A null
     * code also gives Keine Priorität, because LinkedHashMap accepts null in containsKey.
     */
    public static String GetPrioSenduncCodeText(String code)  {
        if (PRIO_MAP.containsKey(code))
            return PRIO_MAP.get(code);

        return "Keine Priorität";
    }
}
