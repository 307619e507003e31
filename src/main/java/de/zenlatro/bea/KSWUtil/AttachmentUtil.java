/*
 * Provides two private helpers. One rewrites a file name so that it has no path, wildcard, quote,
 * ampersand or line-break characters. The other hashes attachment bytes with SHA-256 and returns
 * the digest as Base64 text.
 */
package de.zenlatro.bea.KSWUtil;

import de.bos_bremen.commons.base64.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AttachmentUtil {

  AttachmentUtil() {
  }

  /**
   * Replaces each of the twelve listed characters with a space, so the length never changes; for
   * example "a/b:c?.pdf" becomes "a b c .pdf". A null name throws NullPointerException at the
   * first replace.
   */
  private String cleanFilename(String fileName) {
    String cleanedFilename = fileName;
    cleanedFilename = cleanedFilename.replace('/', ' ');
    cleanedFilename = cleanedFilename.replace(':', ' ');
    cleanedFilename = cleanedFilename.replace('*', ' ');
    cleanedFilename = cleanedFilename.replace('?', ' ');
    cleanedFilename = cleanedFilename.replace('\\', ' ');
    cleanedFilename = cleanedFilename.replace('<', ' ');
    cleanedFilename = cleanedFilename.replace('>', ' ');
    cleanedFilename = cleanedFilename.replace('|', ' ');
    cleanedFilename = cleanedFilename.replace('"', ' ');
    cleanedFilename = cleanedFilename.replace('&', ' ');
    cleanedFilename = cleanedFilename.replace('\n', ' ');
    cleanedFilename = cleanedFilename.replace('\r', ' ');
    return cleanedFilename;
  }

  private String calculateAttachmentHash(byte[] attachmentBytes) throws NoSuchAlgorithmException {
    // The algorithm name passed is the standard "SHA-256". getInstance throws
    // NoSuchAlgorithmException if no provider knows that name.
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    byte[] digestValue = digest.digest(attachmentBytes);
    return Base64.toBase64String(digestValue);
  }
}
