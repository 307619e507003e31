package de.zenlatro.bea;

import static org.junit.jupiter.api.Assertions.*;
import static standin.StandinServers.*;

import de.brak.bea.application.dto.soap.types.BeAServicePortType;
import de.brak.bea.application.dto.soap.types.BeaFault;
import de.brak.bea.application.dto.soap.types.GetConfigurationRequest;
import de.brak.bea.application.dto.soap.types.LogoutUserRequest;
import de.governikus.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.sellelin.kanzleisoftware.AESHandlerFactory;
import de.sellelin.kanzleisoftware.Login;
import de.sellelin.kanzleisoftware.ServiceProvider;
import de.zenlatro.bea.KSWUtil.ServiceUtil;
import de.zenlatro.core.helper.ZenlatroException;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.ws.BindingProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Login and logout against the beA stand-in, live and training, and the login's error paths. */
class BeaLoginTest
{
	/**
	 * The folder comes from the system property zenlatro.config.dir. TrainingMode rewrites this
	 * file and afterwards restores the earlier text, or deletes the file if there was none. If the
	 * property is unset, new File(null, name) resolves against the working directory.
	 */
	private static final File SERVER_PROPERTIES = new File(System.getProperty("zenlatro.config.dir"), "server.properties");

	@BeforeAll
	static void Start() throws Exception
	{
		// StandinServers.Bea() runs once before any test of this class.
		Bea();
	}

	@Test
	void LiveLoginOwnerDataAndLogout() throws Exception
	{
		BeaHelper bea = Login(A);
		assertEquals("Dr. Anna Albers", bea.GetInhaberVornameName());
		assertEquals(A, bea.GetPostboxSafeIDText());
		assertEquals("anna.albers", bea.GetPostboxName());
		BeaSafeIdParam owner = bea.GetPostboxSafeId();
		assertEquals(A, owner.GetSafeId());
		assertEquals("Lindenallee 12", owner.GetStrasseHausnummer());
		assertEquals("10115 Berlin", owner.GetPlzOrt());
		assertTrue(bea.IsConnected());
		assertTrue(bea.CheckBeaSessionValid());

		// The ServiceUtil instance is taken while the session is still live. Its getAccessRights
		// call after Logout must fail with a BeaFault, which shows that the server dropped the
		// session and not only that IsConnected flipped.
		ServiceUtil session = ServiceUtil.getInstance();
		bea.Logout();
		assertFalse(bea.IsConnected());
		// the session is gone on the server
		BeaFault gone = assertThrows(BeaFault.class, session::getAccessRights);
		assertTrue(gone.getMessage().contains("entered session was invalid"));
	}

	@Test
	void SessionEndedOnServer() throws Exception
	{
		BeaHelper bea = Login(B);
		try
		{
			assertTrue(bea.CheckBeaSessionValid());
			System.setProperty("standin.bea.sessionTimeoutMillis", "1");
			Thread.sleep(20);
			assertFalse(bea.CheckBeaSessionValid());
			assertFalse(bea.IsConnected());
		}
		finally
		{
			// Clearing the property gives later logins the normal timeout again; Logout still runs
			// even when an assertion failed.
			System.clearProperty("standin.bea.sessionTimeoutMillis");
			bea.Logout();
		}
	}

	@Test
	void TrainingMode() throws Exception
	{
		// The current text is kept (null when the file is absent) so the finally block can put it
		// back or delete the file.
		String saved = SERVER_PROPERTIES.exists() ? Files.readString(SERVER_PROPERTIES.toPath()) : null;
		// The bundled training certificate is copied next to server.properties, so
		// BEA_SCHULUNG_CERTIFICATE can point at a real file.
		File certificate = new File(SERVER_PROPERTIES.getParentFile(), "schulung_client.p12");
		certificate.getParentFile().mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/de/zenlatro/bea/certificates/bea_schulung_soft.p12"))
		{
			Files.copy(in, certificate.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		try
		{
			// With only BEA_SCHULUNG=true, GetBeaWSDL_V10 must return the training host, and a
			// login as A must still succeed.
			ServerProperties("BEA_SCHULUNG=true\n");
			assertEquals("https://schulung-ksw.bea-brak.de", BeaHelper.GetBeaWSDL_V10());
			try (BeaHelper bea = Login(A))
			{
				assertEquals(A, bea.GetPostboxSafeIDText());
			}
			// Each ServerProperties call replaces the whole file, so BEA_SCHULUNG=true is written
			// again together with the explicit certificate path.
			ServerProperties("BEA_SCHULUNG=true\nBEA_SCHULUNG_CERTIFICATE=" + certificate.getAbsolutePath().replace("\\", "/") + "\n");
			try (BeaHelper bea = Login(B))
			{
				assertEquals("Bernd Becker", bea.GetInhaberVornameName());
			}
			// the configured certificate is the one used: a missing file fails the login
			ServerProperties("BEA_SCHULUNG=true\nBEA_SCHULUNG_CERTIFICATE=" + new File(certificate.getParentFile(), "fehlt.p12").getAbsolutePath().replace("\\", "/") + "\n");
			assertThrows(java.io.FileNotFoundException.class, () -> Login(A));
		}
		finally
		{
			// No file existed before the test, so the file it created is deleted rather than left
			// with training settings.
			if (saved == null)
				SERVER_PROPERTIES.delete();
			else
				Files.writeString(SERVER_PROPERTIES.toPath(), saved);
		}
	}

	/**
	 * Creates the config folder if needed and overwrites server.properties with exactly this text,
	 * dropping any earlier keys.
	 */
	private static void ServerProperties(String text) throws Exception
	{
		SERVER_PROPERTIES.getParentFile().mkdirs();
		Files.writeString(SERVER_PROPERTIES.toPath(), text);
	}

	@Test
	void LoginErrors() throws Exception
	{
		// Each case breaks only one input, so each assertion reaches a single check: a missing
		// token with a valid password, an empty password with a valid token, and B's password on
		// A's token. The last one passes the argument checks and fails inside the KSW toolkit.
		ZenlatroUID uid = ZenlatroUID.NullID();
		Exception missing = assertThrows(ZenlatroException.class, () -> new BeaHelper(uid, new File(Token(A).getParentFile(), "fehlt.p12"), Password(A)));
		assertEquals("Fehlerhafte beA Anmeldung. Das Softwaretoken ist nicht existent.", missing.getMessage());
		Exception empty = assertThrows(ZenlatroException.class, () -> new BeaHelper(uid, Token(A), ""));
		assertEquals("Fehlerhafte beA Anmeldung. Das Passwort ist leer.", empty.getMessage());
		Exception wrong = assertThrows(KSWToolkitException.class, () -> new BeaHelper(uid, Token(A), Password(B)));
		assertTrue(wrong.getMessage().contains("wrong password"));
	}

	@Test
	void AesHandlerFactoryWithExplicitToken() throws Exception
	{
		// The login runs directly through the port, so no BeaHelper owns this session; the finally
		// block has to log out explicitly with the session ID.
		BeAServicePortType port = ServiceProvider.getBeAPort(BeaHelper.GetBeaWSDL_V10());
		Login login = new Login(Password(A).toCharArray(), Token(A), port);
		PrintStream err = System.err;
		ByteArrayOutputStream alerts = new ByteArrayOutputStream();
		try
		{
			// The right token and password give a handler. System.err is redirected only after
			// that, so the captured alerts come from the two failing cases alone.
			assertNotNull(new AESHandlerFactory(login.getLoginUserResponse(), Token(A), Password(A).toCharArray()).getAESHandler());
			System.setErr(new PrintStream(alerts, true, "UTF-8"));
			// A wrong password gives no handler and counts exactly one error.
			AESHandlerFactory wrong_password = new AESHandlerFactory(login.getLoginUserResponse(), Token(A), "falsch".toCharArray());
			assertNull(wrong_password.getAESHandler());
			assertEquals(1, wrong_password.getErrorCount());
			// B's token opens, but the session key was encrypted to A's token
			assertNull(new AESHandlerFactory(login.getLoginUserResponse(), Token(B), Password(B).toCharArray()).getAESHandler());
		}
		finally
		{
			System.setErr(err);
			LogoutUserRequest logout = new LogoutUserRequest();
			logout.setSessionId(login.getSessionId());
			port.logoutUser(logout);
		}
		// Counts the occurrences of the alert text as the number of split pieces minus one; the
		// limit -1 keeps trailing empty pieces. For example, "aXbX" split at "X" gives three
		// pieces, so two alerts: one for the wrong password and one for B's token.
		assertEquals(2, alerts.toString("UTF-8").split("Falscher Schlüssel ausgewählt", -1).length - 1);
	}

	@Test
	void OriginPortReachesV9() throws Exception
	{
		// The keystore system properties are cleared in finally, so later tests that use other SSL
		// setups are not affected.
		BeaCertHelper.ConfigureSunWS();
		try
		{
			BeAServicePortType port = ServiceProvider.getBeAPortOrigin(BeaHelper.GetBeaWSDL_V10());
			// The origin port is built from the V10 WSDL address, yet its endpoint must end in
			// /BeAServiceV9, and a getConfiguration call over it must succeed.
			assertTrue(((String) ((BindingProvider) port).getRequestContext().get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY)).endsWith("/BeAServiceV9"));
			assertEquals("https://ksw.bea-brak.de/cram/idp", port.getConfiguration(new GetConfigurationRequest()).getAuthentConfiguration().getCramIdpUrl());
		}
		finally
		{
			System.clearProperty("javax.net.ssl.keyStore");
			System.clearProperty("javax.net.ssl.keyStoreType");
			System.clearProperty("javax.net.ssl.keyStorePassword");
		}
	}
}
