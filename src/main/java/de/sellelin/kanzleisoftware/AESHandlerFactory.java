package de.sellelin.kanzleisoftware;

import de.brak.bea.application.dto.soap.dto.SessionKeySoapDTO;
import de.brak.bea.application.dto.soap.types.LoginUserResponse;
import de.governikus.bea.beaToolkit.crypto.handler.AESHandler;
import de.governikus.bea.beaToolkit.ui.DialogFactory;
import de.governikus.bea.kswtoolkit.KSWToolkit;
import de.governikus.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.governikus.bea.kswtoolkit.payload.DecryptSessionPayload;

import java.io.File;
import java.security.GeneralSecurityException;

import javafx.scene.control.Alert;

/**
 * Decrypts a beA session key into an AES handler; failures show a dialog instead of throwing.
 */
public class AESHandlerFactory {
	private AESHandler aesHandler = null;
	private Login login;
	/**
	 * Failed attempts in a row, counted across instances; a successful one resets it.
	 */
	private static int errorCount = 0;

	/**
	 * Decrypts the session key using the keystore and password of the given login.
	 * 
	 * @param login
	 *            the login holding the session key, keystore and password
	 */
	public AESHandlerFactory(Login login) {
		try {
			this.login = login;
			// Uses the keystore and password stored in the login; the login's response must be
			// set.
			aesHandler = getAesHandlerFromSessionKey(login.getLoginUserResponse().getSessionKey());
			errorCount = 0;
		} catch (GeneralSecurityException | IllegalStateException | KSWToolkitException ex) {
			// A wrong keystore or password surfaces here; the handler stays null and callers must
			// check it or the error count.
			DialogFactory.getInstance().popAlert("Fehler", "Falscher Schlüssel ausgewählt", Alert.AlertType.ERROR);
			errorCount++;
		}
		if (errorCount > 2) {
			DialogFactory.getInstance().popAlert("Fehler", "Zu viele Fehlversuche", Alert.AlertType.ERROR);
		}
	}

	/**
	 * Decrypts the session key of the given login response with an explicitly
	 * given keystore and password.
	 * 
	 * @param loginUserResponse
	 *            the response holding the session key
	 * @param certificate
	 *            the keystore file
	 * @param password
	 *            the keystore password
	 */
	public AESHandlerFactory(LoginUserResponse loginUserResponse, File certificate, char[] password) {
		try {
			aesHandler = getAesHandlerFromSessionKey(loginUserResponse.getSessionKey(), certificate,
					password);
			errorCount = 0;
		} catch (GeneralSecurityException | IllegalStateException | KSWToolkitException ex) {
			DialogFactory.getInstance().popAlert("Fehler", "Falscher Schlüssel ausgewählt", Alert.AlertType.ERROR);
			errorCount++;
		}
		if (errorCount > 2) {
			DialogFactory.getInstance().popAlert("Fehler", "Zu viele Fehlversuche", Alert.AlertType.ERROR);
		}
	}

	public AESHandler getAESHandler() {
		return aesHandler;
	}

	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * Decrypts the session key with an explicitly given keystore and password.
	 * 
	 * @param encryptedSessionKey
	 *            the encrypted session key
	 * @param certificate
	 *            the keystore file
	 * @param password
	 *            the keystore password
	 * @return the handler for the decrypted session key
	 * @throws GeneralSecurityException
	 * @throws KSWToolkitException
	 */
	public AESHandler getAesHandlerFromSessionKey(SessionKeySoapDTO encryptedSessionKey, File certificate,
			char[] password) throws GeneralSecurityException, KSWToolkitException {
		// The password array is passed on as is, not copied.
		DecryptSessionPayload payload = new DecryptSessionPayload();
		payload.setSessionKey(encryptedSessionKey);
		payload.setKeyStoreFile(certificate);
		payload.setPasswd(password);
		return KSWToolkit.getInstance().decryptSessionKey(payload);
	}

	/**
	 * Decrypts the session key with the keystore and password of the login.
	 * 
	 * @param encryptedSessionKey
	 *            the encrypted session key
	 * @return the handler for the decrypted session key
	 * @throws GeneralSecurityException
	 * @throws KSWToolkitException
	 */
	public AESHandler getAesHandlerFromSessionKey(SessionKeySoapDTO encryptedSessionKey)
			throws GeneralSecurityException, KSWToolkitException {
		DecryptSessionPayload payload = new DecryptSessionPayload();
		payload.setSessionKey(encryptedSessionKey);
		payload.setKeyStoreFile(login.getCertificate());
		payload.setPasswd(login.getPassword());
		return KSWToolkit.getInstance().decryptSessionKey(payload);
	}
}
