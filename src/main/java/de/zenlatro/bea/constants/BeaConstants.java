package de.zenlatro.bea.constants;

import de.zenlatro.core.helper.MyCalendar;

public class BeaConstants {

    static MyCalendar DATUM_1_04_22 = new MyCalendar(2022, 4, 1);
    static MyCalendar DATUM_1_01_23 = new MyCalendar(2023, 1, 1);

    /**
     * return the max message size in bytes for a beA message
     */
    public static long GetMaxBeaSize() {
        var today = MyCalendar.currentDateTime();
        // Checked newest date first so the largest limit wins; After is strict, so on exactly a
        // threshold date the older, lower limit still applies.
        if (today.After(DATUM_1_01_23)) {
            // 200 * 1024 * 1024 = 209715200 bytes; the long suffix keeps the product out of int
            // overflow for larger factors.
            return 200 * 1024 * 1024L;
        } else if (today.After(DATUM_1_04_22)) {
            return 100 * 1024 * 1024L;
        } else {
            return 60 * 1024 * 1024L;
        }
    }

    /**
     * return the max number of documents for a beA message
     */
    public static int GetMaxBeaDocs() {
        var today = MyCalendar.currentDateTime();
        if (today.After(DATUM_1_01_23)) {
            return 1000;
        } else if (today.After(DATUM_1_04_22)) {
            return 200;
        } else {
            return 100;
        }
    }

}
