/*
 * Signs a user in to the beA SOAP service. It fetches the server configuration, sets up the shared
 * KSWToolkit singleton with it and builds a login payload holding the CRAM endpoint and an
 * optional keystore. The toolkit then opens a CRAM session, and the loginUser call sends the
 * SHA-256 fingerprint of the session certificate with the CRAM session id. The response and
 * session id are kept for later callers; AESHandlerFactory reads the keystore and password back
 * through the getters. In registration mode only the configuration step runs, so response, session
 * id and payload keystore stay unset.
 */
package de.sellelin.kanzleisoftware;

import de.zenlatro.core.helper.ZenlatroException;
import de.brak.bea.application.dto.soap.dto.AuthentConfigurationSoapDTO;
import de.brak.bea.application.dto.soap.types.BeAServicePortType;
import de.brak.bea.application.dto.soap.types.GetConfigurationRequest;
import de.brak.bea.application.dto.soap.types.GetConfigurationResponse;
import de.brak.bea.application.dto.soap.types.LoginUserRequest;
import de.brak.bea.application.dto.soap.types.LoginUserResponse;
import de.governikus.bea.beaToolkit.ManufacturerConfigDTO;
import de.governikus.bea.beaToolkit.oidc.model.CramSessionData;
import de.governikus.bea.kswtoolkit.KSWToolkit;
import de.governikus.bea.kswtoolkit.payload.LoginUserPayload;

import java.io.File;
import java.security.MessageDigest;
import java.util.Objects;

public class Login {

	private static final String ZENLATRO_MANUFACTURER_NAME = "ExampleVendor";
	private static final String ZENLATRO_MANUFACTURER_ID = "MANUFACTURER_ID_PLACEHOLDER";
	private static final String SHA256_ALGORITHM = "SHA256";

	private char[] keyStorePasswd;
	private File keyStoreFile;
	private final BeAServicePortType beAPortType;

	private String sessionId;
	private LoginUserResponse loginUserResponse;
	private AuthentConfigurationSoapDTO authentConfigurationSoapDTO;

	/**
	 * Created by setUpLoginData during the configuration step, so it is null until
	 * processConfigurationFromServer has run.
	 */
	private LoginUserPayload loginUserPayload;

	/**
	 * @return the loginUserPayload
	 */
	public LoginUserPayload getLoginUserPayload() {
		return loginUserPayload;
	}

	public String getSessionId() {
		return sessionId;
	}

	private void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public LoginUserResponse getLoginUserResponse() {
		return loginUserResponse;
	}

	private void setLoginUserResponse(LoginUserResponse loginUserResponse) {
		this.loginUserResponse = loginUserResponse;
	}

	public char[] getPassword() {
		return keyStorePasswd;
	}

	private void setPassword(char[] keyStorePasswd) {
		this.keyStorePasswd = keyStorePasswd;
	}

	public File getCertificate() {
		return keyStoreFile;
	}

	private void setCertificate(File keyStoreFile) {
		this.keyStoreFile = keyStoreFile;
	}

	public AuthentConfigurationSoapDTO getAuthentConfigurationSoapDTO() {
		return authentConfigurationSoapDTO;
	}

	public void setAuthentConfigurationSoapDTO(AuthentConfigurationSoapDTO authentConfigurationSoapDTO) {
		this.authentConfigurationSoapDTO = authentConfigurationSoapDTO;
	}

	public Login(BeAServicePortType beAPortType) throws Exception {
		this(beAPortType, false);
	}

	/**
	 * With registrationProcess true only the configuration is fetched and the toolkit set up; no
	 * login request is sent, and getSessionId and getLoginUserResponse return null.
	 */
	public Login(BeAServicePortType beAPortType, boolean registrationProcess) throws Exception {
		this.beAPortType = beAPortType;
		if (registrationProcess) {
			loginUserRegistration();
		} else {
			LoginUserResponse loginResult = loginUser();
			setLoginUserResponse(loginResult);
			setSessionId(loginResult.getSessionId());
		}

	}

	/**
	 * Keystore and password are checked before any server call: a null or missing file, or a null
	 * or empty password, ends the constructor with a ZenlatroException.
	 */
	public Login(char[] keyStorePasswd, File keyStoreFile, BeAServicePortType beAPortType) throws Exception {
		this.beAPortType = beAPortType;
		setPassword(keyStorePasswd);
		setCertificate(keyStoreFile);

		// check for keys to exist
		if (Objects.isNull(keyStoreFile) || keyStoreFile.exists() == false) {
			throw new ZenlatroException("Fehlerhafte beA Anmeldung. Das Softwaretoken ist nicht existent.");
		}

		if (Objects.isNull(keyStorePasswd) || keyStorePasswd.length == 0) {
			throw new ZenlatroException("Fehlerhafte beA Anmeldung. Das Passwort ist leer.");
		}

		LoginUserResponse loginResult = loginUser();
		setLoginUserResponse(loginResult);
		setSessionId(loginResult.getSessionId());
	}

	/**
	 * The configuration must be fetched first, because it creates loginUserPayload and sets the
	 * CRAM endpoint the toolkit uses.
	 */
	private LoginUserResponse loginUser() throws Exception {
		processConfigurationFromServer();

		// Keystore data is only added when both values were given; the constructors without a
		// keystore leave the payload without them.
		if (Objects.nonNull(keyStoreFile) && Objects.nonNull(keyStorePasswd)) {
			loginUserPayload.setKeyStoreFile(keyStoreFile);
			loginUserPayload.setPasswd(keyStorePasswd);
		}
		// create a cram session from the login payload; its certificate thumbprint
		// and session id are sent with the loginUser request
		final CramSessionData cramSessionData = KSWToolkit.getInstance().loginUser(loginUserPayload);
		LoginUserRequest loginUserRequest = new LoginUserRequest()
				.withCertificateThumbprint(getFingerprintPublicKey(cramSessionData.certificate().getEncoded()))
				.withCramSessionId(cramSessionData.cramSessionId());

		return beAPortType.loginUser(loginUserRequest);
	}

	/**
	 * Hashes the encoded certificate bytes passed in; a SHA-256 digest is 32 bytes, giving a
	 * 64-character hex string.
	 */
	private static String getFingerprintPublicKey(byte[] encoded) throws Exception {
		MessageDigest md = MessageDigest.getInstance(SHA256_ALGORITHM);
		byte[] sha256Bytes = md.digest(encoded);
		return bytesToHex(sha256Bytes);
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		// Each byte becomes two lowercase hex digits, with negative bytes taken as unsigned: -1
		// gives "ff", 10 gives "0a".
		for (byte b : bytes) {
			result.append(String.format("%02x", b));
		}
		return result.toString();
	}

	private void loginUserRegistration() throws Exception {
		processConfigurationFromServer();
	}

	private void processConfigurationFromServer() throws Exception {
		GetConfigurationRequest getConfigurationRequest = new GetConfigurationRequest();
		GetConfigurationResponse configuration = beAPortType.getConfiguration(getConfigurationRequest);
		// AssertionError is an Error, not an Exception, so callers catching Exception do not catch
		// this failure.
		if (configuration == null || configuration.getAuthentConfiguration() == null)
			throw new java.lang.AssertionError("beA configuration could not be retrieved");

		setAuthentConfigurationSoapDTO(configuration.getAuthentConfiguration());

		// The toolkit is set up before the payload is built; both read the authent configuration,
		// which the check above ensures is non-null.
		setUpKswToolkit(configuration);
		setUpLoginData(configuration);
	}

	private void setUpLoginData(GetConfigurationResponse configuration) {
		if (loginUserPayload == null) {
			loginUserPayload = new LoginUserPayload();
		}
		loginUserPayload.setCramEndpoint(configuration.getAuthentConfiguration().getCramIdpUrl());
	}

	/**
	 * Writes to the KSWToolkit singleton, so each Login overwrites the configuration an earlier
	 * instance set.
	 */
	private void setUpKswToolkit(GetConfigurationResponse configuration) {

		// Configure ksw toolkit with beA configuration first
		KSWToolkit.getInstance().setBeaManufacturerConfig(configuration);

		// Configure ksw toolkit with KSW manufacture config array
		ManufacturerConfigDTO kswManufacturerConfig = new ManufacturerConfigDTO("beA-KSW-Software",
				ZENLATRO_MANUFACTURER_NAME, //$NON-NLS-1$
				ZENLATRO_MANUFACTURER_ID);
		final ManufacturerConfigDTO[] array = { kswManufacturerConfig };
		KSWToolkit.getInstance().setKSWManufacturerConfig(array);

		// Set the attachment hash algorithm
		KSWToolkit.getInstance().setAttachmentHashAlgorithm(configuration.getAuthentConfiguration().getAttachmentHashAlgorithm());
		KSWToolkit.getInstance().setEncryptionConfiguration(configuration);
	}

}
