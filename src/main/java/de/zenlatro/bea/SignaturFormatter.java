/*
 * Turns an exception raised while signing into a German message for the user. It tests the
 * exception type, and for timeouts its direct cause, in a fixed order, with a general fallback
 * text.
 */
package de.zenlatro.bea;

import de.zenlatro.bea.exception.ZenlatroSecureClientException;
import de.zenlatro.config.local.LogHelper;
import de.procilon.pronext.secureframework.client.exception.CardCommunicationException;
import de.procilon.pronext.secureframework.client.exception.InvalidPINException;
import de.procilon.pronext.secureframework.client.exception.NotificationCanceledException;

import java.net.SocketTimeoutException;
import java.util.Objects;

public class SignaturFormatter {

  public static final String PIN_VERIFICATION_CANCELED = "PIN verification canceled";

  /**
   * Order matters: ZenlatroSecureClientException and a timeout cause are checked before the card
   * exceptions, so they win when both apply.
   */
  public static String GetSignaturFehlerText(Throwable e) {
    // In debug mode the raw message and the exception are logged before any mapping.
    if(LogHelper.LOG_DEBUG) {
      LogHelper.LogError1("Signatur Fehlertext: " + e.getLocalizedMessage());
      LogHelper.Error(e);
    }
    // Only the direct cause is inspected, so a timeout wrapped two levels deep falls through to
    // the later checks.
    Throwable nested = e.getCause();
    if (e instanceof ZenlatroSecureClientException)
      return e.getLocalizedMessage();
    else if (nested instanceof SocketTimeoutException) {
      return "Verbindungsfehler zum Security Manager: " + nested.getLocalizedMessage();
    }
    else if (e instanceof NotificationCanceledException)
      return "Der Vorgang wurde abgebrochen";
    else if (e instanceof InvalidPINException)
      return "Die eingegeben PIN ist nicht korrekt";
    else if (e instanceof CardCommunicationException)
      return ParseCardCommunicationException(e);
    else if(e instanceof IllegalArgumentException)
      return e.getLocalizedMessage();
    // Any exception type not listed above gets this general text.
    return "Fehler beim Signieren";
  }

  /**
   * A null message gives the general text; any other unknown message is returned unchanged.
   */
  private static String ParseCardCommunicationException(Throwable e) {
    String error_message = Objects.toString(e.getMessage(), "Fehler beim Signieren");
    // The string switch compares with equals, so only an exact, case-sensitive match of the
    // constant is translated.
    switch(error_message) {
    case PIN_VERIFICATION_CANCELED:
      return "Die PIN Eingabe wurde abgebrochen";
    default:
      return error_message;
    }
  }

}
