/*
 * Tests the launchers that run the signature service jar as a separate process, and holds the
 * helpers the other signature tests share. Install lays out the installation once per JVM and
 * points the local config at it. Answers polls the service's HTTP endpoint, and Out captures
 * standard output. After each test the launcher is stopped, so every test starts from a stopped
 * service. The tests cover start and stop, main, the scheduled stop, the port in Operations.xml
 * and checks of a broken installation.
 */
package de.zenlatro.bea;

import static org.junit.jupiter.api.Assertions.*;

import de.zenlatro.bea.exception.ZenlatroSecureClientException;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.helper.ZenlatroException;
import de.zenlatro.core.update.procilon.ProcilonInstallationHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import standin.signatur.Installation;

/** The signature service jar (built in package) started as its own process by the launchers. */
class SignatureLauncherIT
{
	/**
	 * Install copies this jar out of target, and GetProcillonName must report the same name.
	 */
	static final String JAR = "OperationsService-1.24.1-1-jar-with-dependencies.jar";
	static final File INSTALLATION = new File("target/standin/procilon").getAbsoluteFile();
	/**
	 * The system property must be set; without it new File(null) throws and the class fails to
	 * load.
	 */
	static final File CONFIG = new File(System.getProperty("zenlatro.config.dir"));
	/**
	 * Read and set only inside the synchronized Install.
	 */
	private static boolean s_installed = false;

	/** Lays out the installation once per JVM and points LocalConfig at it, before the launcher class loads. */
	static synchronized void Install() throws Exception
	{
		if (!s_installed)
		{
			Installation.create(INSTALLATION, new File("target", JAR));
			Installation.pointLocalConfig(CONFIG, INSTALLATION);
			// Before anything is started, nothing may answer on the service port.
			assertFalse(Answers(false), "127.0.0.1:10000 is taken (by the service of stubs/start-standins.sh?)");
			s_installed = true;
		}
		// Checked on every call, also when the installation already exists.
		assertEquals(JAR, SignatureLauncher.GetProcillonName());
	}

	/** Waits at most 30 s until the service does (or no longer does) answer on its bindAdress. */
	static boolean Answers(boolean wanted) throws Exception
	{
		// Each try has a 1 s connect timeout and 100 ms of sleep between tries. The last state
		// seen is returned, so callers compare it with wanted.
		long end = System.currentTimeMillis() + 30000;
		boolean answers;
		do
		{
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(SignatureOperationXmlHelper.GetProcilonServiceUrlString() + "/api/cards").openConnection();
				connection.setConnectTimeout(1000);
				// Only status 200 counts; an IOException, for example a refused connection, counts
				// as not answering.
				answers = connection.getResponseCode() == 200;
				connection.disconnect();
			}
			catch (IOException e)
			{
				answers = false;
			}
			if (answers != wanted)
				Thread.sleep(100);
		}
		while (answers != wanted && System.currentTimeMillis() < end);
		return answers;
	}

	/** What the code writes to standard output. */
	static String Out(Executable code) throws Throwable
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The auto-flushing UTF-8 stream writes into the buffer; finally restores System.out even
		// when the code throws.
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try
		{
			code.execute();
		}
		finally
		{
			System.setOut(old);
		}
		return buffer.toString(StandardCharsets.UTF_8).trim();
	}

	@BeforeAll
	static void Setup() throws Exception
	{
		Install();
	}

	@AfterEach
	void Stop()
	{
		// Stopping here leaves each test with a stopped service, even after a failure or after
		// main started it.
		SignatureLauncher.StopLauncher();
	}

	@Test
	void StartStopAndMain() throws Exception
	{
		SignatureLauncher.StartLauncher();
		assertTrue(SignatureLauncher.IsLauncherRunning());
		assertTrue(Answers(true));
		SignatureLauncher.StopLauncher();
		assertFalse(SignatureLauncher.IsLauncherRunning());
		assertFalse(Answers(false));
		// With the service down, GetCardInfo fails with a German "no connection" message.
		ZenlatroSecureClientException e = assertThrows(ZenlatroSecureClientException.class, () -> new SignatureHelper().GetCardInfo());
		assertEquals("Keine Verbindung zur Signaturkomponente", e.getMessage());

		// main starts it too (and then waits 10 s, here in the background)
		Thread main = new Thread(() -> SignatureLauncher.main(new String[0]));
		// A daemon thread keeps main's wait from holding the JVM open.
		main.setDaemon(true);
		main.start();
		assertTrue(Answers(true));
		assertTrue(SignatureLauncher.IsLauncherRunning());
	}

	@Test
	void ScheduledStopAfterDeadline() throws Exception
	{
		ScheduledSignatureLauncher.StartSignatureLauncher();
		assertTrue(ScheduledSignatureLauncher.IsLauncherRunning());
		ScheduledSignatureLauncher.CheckStopSignatureLauncher(); // deadline 15 minutes ahead
		assertTrue(ScheduledSignatureLauncher.IsLauncherRunning());

		// A deadline in the past stops the launcher only while it is not in use.
		ScheduledSignatureLauncher.m_next_stop_time = MyCalendar.currentDateTime().AddSeconds(-1);
		ScheduledSignatureLauncher.SetSignatureLauncherInUse(true);
		ScheduledSignatureLauncher.CheckStopSignatureLauncher();
		assertTrue(ScheduledSignatureLauncher.IsLauncherRunning());
		ScheduledSignatureLauncher.SetSignatureLauncherInUse(false);
		ScheduledSignatureLauncher.CheckStopSignatureLauncher();
		assertFalse(ScheduledSignatureLauncher.IsLauncherRunning());
	}

	@Test
	void OperationXmlPort() throws Throwable
	{
		assertEquals("http://127.0.0.1:10000", SignatureOperationXmlHelper.GetProcilonServiceUrlString());
		assertEquals(10000, SignatureOperationXmlHelper.GetProcilonServicePort());
		try
		{
			// The port is changed in Operations.xml and restored in finally, because the other
			// tests expect 10000.
			SignatureOperationXmlHelper.SetProcilonServicePort("10007");
			assertEquals("10007", SignatureOperationXmlHelper.GetProcilonServicePortString());
			assertEquals("http://127.0.0.1:10007", Out(() -> SignatureOperationXmlHelper.main(new String[0])));
			// the service binds to the changed address, and the helper finds it there
			SignatureLauncher.StartLauncher();
			assertTrue(Answers(true));
			assertEquals("Stand-in Signaturkarte", new SignatureHelper().GetCardInfo().GetCardName());
		}
		finally
		{
			SignatureOperationXmlHelper.SetProcilonServicePort("10000");
		}
	}

	@Test
	void BrokenInstallation(@TempDir File dir) throws Exception
	{
		try
		{
			// An empty temp folder as installation makes StartLauncher throw; finally points the
			// config back.
			Installation.pointLocalConfig(CONFIG, dir);
			ZenlatroException e = assertThrows(ZenlatroException.class, SignatureLauncher::StartLauncher);
			assertEquals("Procilon Installation fehlerhaft", e.getMessage());
			SignatureLauncher.RetryStartOnlyOnce(); // only logged
			assertFalse(SignatureLauncher.IsLauncherRunning());

			File operations = new File(dir, "SecureFramework/Operations.xml");
			operations.getParentFile().mkdirs();
			Files.copy(new File(INSTALLATION, "SecureFramework/Operations.xml").toPath(), operations.toPath());
			assertFalse(ProcilonInstallationHelper.CheckInstallation()); // no jar
			// A one-byte file with the service jar's name pattern passes, so the check looks at
			// names, not content.
			Files.write(new File(dir, "OperationsService-9.jar").toPath(), new byte[] { 1 });
			assertTrue(ProcilonInstallationHelper.CheckInstallation());
			// Once an info file names a jar, that file's jar must exist in the folder.
			Files.writeString(new File(dir, "info.properties").toPath(), "JAR_NAME=" + JAR);
			assertFalse(ProcilonInstallationHelper.CheckInstallation()); // the info file's jar is missing
		}
		finally
		{
			Installation.pointLocalConfig(CONFIG, INSTALLATION);
		}
	}
}
