/*
 * Checks two helpers that need no server: the German user text SignaturFormatter gives for each
 * kind of signature exception, and how ZenlatroSignatureResultParser decides success from a
 * report's ResultMajor element. Each assertion pins one case, so a change in the mapping order or
 * the XML matching fails a single line.
 */
package de.zenlatro.bea;

import static org.junit.jupiter.api.Assertions.*;

import de.procilon.pronext.secureframework.client.exception.CardCommunicationException;
import de.procilon.pronext.secureframework.client.exception.InvalidPINException;
import de.procilon.pronext.secureframework.client.exception.NotificationCanceledException;
import de.zenlatro.bea.exception.ZenlatroSecureClientException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.junit.jupiter.api.Test;

class SignatureSmallTest
{
	@Test
	void FehlerTexte()
	{
		// The exception's own message is expected back unchanged.
		assertEquals("Keine Verbindung zur Signaturkomponente",
				SignaturFormatter.GetSignaturFehlerText(new ZenlatroSecureClientException("Keine Verbindung zur Signaturkomponente")));
		// The timeout sits as the cause of an IOException, and its message is expected after the
		// fixed prefix.
		assertEquals("Verbindungsfehler zum Security Manager: Read timed out",
				SignaturFormatter.GetSignaturFehlerText(new IOException(new SocketTimeoutException("Read timed out"))));
		// a timeout cause wins over the card errors
		assertEquals("Verbindungsfehler zum Security Manager: Read timed out",
				SignaturFormatter.GetSignaturFehlerText(new InvalidPINException("PIN falsch").initCause(new SocketTimeoutException("Read timed out"))));
		assertEquals("Der Vorgang wurde abgebrochen", SignaturFormatter.GetSignaturFehlerText(new NotificationCanceledException("abgebrochen")));
		assertEquals("Die eingegeben PIN ist nicht korrekt", SignaturFormatter.GetSignaturFehlerText(new InvalidPINException("PIN falsch")));
		// Only the PIN_VERIFICATION_CANCELED message gives the cancel text; the next line's other
		// message is passed through as it is.
		assertEquals("Die PIN Eingabe wurde abgebrochen",
				SignaturFormatter.GetSignaturFehlerText(new CardCommunicationException(SignaturFormatter.PIN_VERIFICATION_CANCELED)));
		assertEquals("Karte entfernt", SignaturFormatter.GetSignaturFehlerText(new CardCommunicationException("Karte entfernt")));
		// An IllegalArgumentException keeps its message, while an IOException with no timeout
		// cause gets the generic text and loses its own.
		assertEquals("kein PDF", SignaturFormatter.GetSignaturFehlerText(new IllegalArgumentException("kein PDF")));
		assertEquals("Fehler beim Signieren", SignaturFormatter.GetSignaturFehlerText(new IOException("Platte voll")));
	}

	@Test
	void ResultMajor()
	{
		// The later cases are made from this report by string replacement, so each differs from it
		// in one detail only.
		String success = "<Report><Result><ResultMajor>" + ZenlatroSignatureResultParser.SUCCESS_VALUE + "</ResultMajor></Result></Report>";
		assertTrue(ZenlatroSignatureResultParser.IsResultSuccess(success));
		assertFalse(ZenlatroSignatureResultParser.IsResultSuccess(success.replace(ZenlatroSignatureResultParser.SUCCESS_VALUE, ZenlatroSignatureResultParser.ERROR_VALUE)));
		// only a ResultMajor inside Result counts, matched by its plain name
		assertFalse(ZenlatroSignatureResultParser.IsResultSuccess("<Report><ResultMajor>" + ZenlatroSignatureResultParser.SUCCESS_VALUE + "</ResultMajor></Report>"));
		// The replace touches only <Result> and </Result>, since ResultMajor> does not contain
		// Result>, so ResultMajor is unchanged but its parent is now dss:Result, which is expected
		// not to count.
		assertFalse(ZenlatroSignatureResultParser.IsResultSuccess(success.replace("Result>", "dss:Result>")));
	}
}
