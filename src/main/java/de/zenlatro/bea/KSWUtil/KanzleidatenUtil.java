/*
 * Keeps six values (bezeichnung, strasse, phone, fax, plz, ort) in static fields that any caller
 * can read through static getters. Init replaces all six at once, and the getters return whatever
 * was stored last.
 */
package de.zenlatro.bea.KSWUtil;

import de.zenlatro.config.local.LogHelper;

public class KanzleidatenUtil {
    /**
     * Defaults to an empty string, so a getter called before Init returns "" rather than null.
     */
    private static String m_kanzlei_bezeichnung = "";
    private static String m_kanzlei_phone= "";
    private static String m_kanzlei_fax = "";
    private static String m_kanzlei_strasse = "";
    private static String m_kanzlei_plz = "";
    private static String m_kanzlei_ort = "";


    /**
     * The parameter order differs from the field order (strasse comes before phone), and every
     * argument is a String. Swapping arguments is not caught at compile time, and a null argument
     * is stored as null.
     */
    public static void Init(String kanzlei_bezeichnung, String kanzlei_strasse, String kanzlei_phone,
                            String kanzlei_fax, String kanzlei_plz, String kanzlei_ort)
    {
        m_kanzlei_bezeichnung = kanzlei_bezeichnung;
        m_kanzlei_strasse = kanzlei_strasse;
        m_kanzlei_phone = kanzlei_phone;
        m_kanzlei_fax = kanzlei_fax;
        m_kanzlei_plz = kanzlei_plz;
        m_kanzlei_ort = kanzlei_ort;

        // Logs only bezeichnung, strasse, phone and fax; plz and ort are not logged.
        LogHelper.LogDebug(m_kanzlei_bezeichnung + " : " + m_kanzlei_strasse + " : " + m_kanzlei_phone + " : " + m_kanzlei_fax);
    }

    public static String get_kanzlei_bezeichnung() {
        return m_kanzlei_bezeichnung;
    }

    public static String get_kanzlei_phone() {
        return m_kanzlei_phone;
    }

    public static String get_kanzlei_fax() {
        return m_kanzlei_fax;
    }

    public static String get_kanzlei_strasse() {
        return m_kanzlei_strasse;
    }

    public static String get_kanzlei_plz() {
        return m_kanzlei_plz;
    }

    public static String get_kanzlei_ort() {
        return m_kanzlei_ort;
    }
}
