/*
 * Cleans names before they are used in beA. Alias names get forbidden characters turned into
 * spaces and are then passed through LorsaRexHelper.GetLatin. File names get them turned into
 * underscores while the extension and a trailing .p7s signature extension are kept apart and added
 * back.
 */
package de.zenlatro.bea;

import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.StringHelper;
import de.lorsarex.LorsaRexHelper;

import java.io.File;

public class BeaNameHelper {

    /**
     * Each listed character becomes a space and "&" becomes "und", so "A&B/C" turns into "AundB C"
     * before the Latin step. Dots are removed too, so an alias cannot carry an extension.
     */
    public static String GetValidBeaAliasName(String alias) {
        alias = alias.replace('/', ' ');
        alias = alias.replace(':', ' ');
        alias = alias.replace('@', ' ');
        alias = alias.replace('*', ' ');
        alias = alias.replace('?', ' ');
        alias = alias.replace('\\', ' ');
        alias = alias.replace('<', ' ');
        alias = alias.replace('>', ' ');
        alias = alias.replace('|', ' ');
        alias = alias.replace('.', ' ');
        alias = alias.replace('\\', ' ');
        alias = alias.replace("&", "und");
        alias = alias.replace('\n', ' ');
        alias = alias.replace('\r', ' ');
        alias = LorsaRexHelper.GetLatin(alias);
        return alias;
    }

    public static File GetValidBeaFileName(File file) {
        return new File(GetValidBeaFileName(FileHelper.GetName(file)));
    }

    /**
     * A .p7s extension is split off first and re-added at the very end, so a signed file keeps
     * both its inner extension and ".p7s" after cleaning.
     */
    public static String GetValidBeaFileName(String filename) {
        String sig_suffix = GetSigSuffix(filename);
        if (!sig_suffix.isEmpty()) {
            filename = FileHelper.GetPureFileName(filename);
            sig_suffix = "." + sig_suffix;
        }
        String suffix = FileHelper.GetSuffix(filename);
        if (!suffix.isEmpty()) {
            int suffix_pos = filename.lastIndexOf(suffix);
            filename = StringHelper.SubString(filename, 0, suffix_pos - 1);
            suffix = "." + suffix;
        }
        // Punkte im Namen ersetzen, nur die Endung behält ihren Punkt
        filename = filename.replace(".", "_");
        filename = filename.replace(' ', '_');
        filename = filename.replace('/', '_');
        filename = filename.replace(':', '_');
        filename = filename.replace('@', '_');
        filename = filename.replace('*', '_');
        filename = filename.replace('?', '_');
        filename = filename.replace('\\', '_');
        filename = filename.replace('<', '_');
        filename = filename.replace('>', '_');
        filename = filename.replace('|', '_');
        filename = filename.replace('\\', '_');
        filename = filename.replace("&", "und");
        filename = filename.replace('\n', '_');
        filename = filename.replace('\r', '_');
        // Only the lowercase ß is mapped; other characters outside this list are left to
        // GetAllowedFilename.
        filename = filename.replace('ß', 's');
        // The limit of 80 is passed for the base name only; the extension and signature suffix are
        // appended afterwards.
        return FileHelper.GetAllowedFilename(filename, 80) + suffix + sig_suffix;
    }

    /**
     * Returns the extension via FileHelper.GetSuffix only for names ending in ".p7s" in any case,
     * otherwise an empty string, which callers test for.
     */
    public static String GetSigSuffix(String filename) {
        if (filename.toLowerCase().endsWith(".p7s")) {
            return FileHelper.GetSuffix(filename);
        }
        return "";
    }
}
