/*
 * Integration tests of the remote signature path. Start launches the remote signature server and
 * keeps its certificate. It then installs and starts the local signature service through
 * SignatureLauncherIT and waits until it answers; Stop ends the service after all tests. The tests
 * sign through SignatureHelper without card info and check that bad tokens are rejected with HTTP
 * 401. They also reuse the authentication key for a second signature and check the signature
 * printed by the sample program.
 */
package de.zenlatro.bea;

import static org.junit.jupiter.api.Assertions.*;

import de.procilon.pronext.secureframework.client.SecureFrameworkClient;
import de.zenlatro.bea.fernsignatur.Remote;
import de.zenlatro.bea.fernsignatur.RemoteSignatureSakSample;
import de.zenlatro.bea.fernsignatur.auth.MTLSAuthenticator;
import de.zenlatro.bea.fernsignatur.auth.SampleMTLSProvider;
import de.zenlatro.bea.fernsignatur.auth.SecureFrameworkAuthKeyStore;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Base64;

import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.fernsignatur.RemoteSignatureStandin;

/** The remote signature: mTLS login at the IdP stand-in with the card's authentication key, key list, SAD, signature. */
class RemoteSignatureIT
{
	/**
	 * BadToken appends "/auth/tls" and "/id-token/sad" to this base.
	 */
	private static final String IDP = "https://login.bnotk.de/auth/realms/RemoteSignature";
	private static final URI KEYMANAGER = URI.create("https://eid.bnotk.de/KeyManager");
	/**
	 * Set once in Start; AssertRemoteSigned depends on it being filled before any test runs.
	 */
	private static X509Certificate s_remote_certificate;

	@BeforeAll
	static void Start() throws Exception
	{
		s_remote_certificate = RemoteSignatureStandin.start().remoteCertificate;
		SignatureLauncherIT.Install();
		SignatureLauncher.StartLauncher();
		// Answers(true) polls for up to 30 s; without it the first test could reach a service that
		// is not yet listening.
		assertTrue(SignatureLauncherIT.Answers(true));
	}

	@AfterAll
	static void Stop()
	{
		SignatureLauncher.StopLauncher();
	}

	/** The CMS signature (detached when content is given) is the remote key's. */
	static void AssertRemoteSigned(CMSSignedData cms) throws Exception
	{
		// Only the first signer is checked, against the certificate of the remote key.
		assertTrue(cms.getSignerInfos().getSigners().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(s_remote_certificate)));
	}

	@Test
	void SignWithoutCardInfo(@TempDir File dir) throws Exception
	{
		File klage = SignatureHelperIT.Write(dir, "Klage.txt", "Klage gegen Muster");
		File p7s = new File(dir, "Klage.txt.p7s");
		new SignatureHelper().CreateQualifiedSignature(klage, p7s); // no GetCardInfo: the remote path
		AssertRemoteSigned(new CMSSignedData(new CMSProcessableByteArray(Files.readAllBytes(klage.toPath())), Files.readAllBytes(p7s.toPath())));
	}

	@Test
	void BadToken() throws Exception
	{
		Security.addProvider(SampleMTLSProvider.INSTANCE); // as SignatureHelper and the sample do before the login
		SecureFrameworkClient sak = new SecureFrameworkClient(URI.create(SignatureOperationXmlHelper.GetProcilonServiceUrlString()));
		// A valid id token is fetched by mTLS first, so the 401 below comes only from the "x"
		// appended to it.
		String id_token = MTLSAuthenticator.authenticate(sak, URI.create(IDP + "/auth/tls"));
		KeyPair sad_keys = KeyPairGenerator.getInstance("EC").generateKeyPair();

		IllegalStateException e = assertThrows(IllegalStateException.class, () -> Remote.listKeys(KEYMANAGER, id_token + "x"));
		assertEquals("received http status code from KeyManager: 401", e.getMessage());
		// The IdP message may carry more text after the status, so only its start is compared.
		e = assertThrows(IllegalStateException.class, () -> Remote.augmentToken(URI.create(IDP + "/id-token/sad"), sad_keys.getPublic(), "kein Token"));
		assertTrue(e.getMessage().startsWith("received http status code from IdP: 401"));
	}

	@Test
	void AuthKeySignsAgainWithoutInit() throws Exception
	{
		// The key store is loaded through the service URL; its first alias is the card's
		// authentication key.
		KeyStore store = KeyStore.getInstance("Sample", SampleMTLSProvider.INSTANCE);
		store.load(new SecureFrameworkAuthKeyStore.SakParameter(new SecureFrameworkClient(URI.create(SignatureOperationXmlHelper.GetProcilonServiceUrlString()))));
		String alias = store.aliases().nextElement();
		// PSS with SHA-256, MGF1 over SHA-256, a 32-byte salt and trailer field 1; the verifier
		// must use the same parameters.
		PSSParameterSpec pss = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1);
		Signature signer = Signature.getInstance("RSASSA-PSS", SampleMTLSProvider.INSTANCE);
		signer.initSign((PrivateKey) store.getKey(alias, null));
		signer.setParameter(pss);
		signer.update("eins".getBytes(StandardCharsets.US_ASCII));
		// sign() resets the Signature to its state after initSign, so the second update and sign
		// run without a new initSign; only that second result is verified.
		signer.sign();
		signer.update("zwei".getBytes(StandardCharsets.US_ASCII));
		byte[] second = signer.sign();

		// The verifier uses the default providers and the public key from the store's certificate.
		Signature verifier = Signature.getInstance("RSASSA-PSS");
		verifier.setParameter(pss);
		verifier.initVerify(store.getCertificate(alias).getPublicKey());
		verifier.update("zwei".getBytes(StandardCharsets.US_ASCII));
		assertTrue(verifier.verify(second));
	}

	@Test
	void SampleMain() throws Throwable
	{
		String out = SignatureLauncherIT.Out(() -> RemoteSignatureSakSample.main(new String[0]));
		assertTrue(out.contains("found 1 remote signature keys"), out);
		// The first output line of at least 200 Base64 characters is taken as the encapsulated
		// CMS, whose content must be "Test".
		String signature = out.lines().filter(line -> line.matches("[A-Za-z0-9+/=]{200,}")).findFirst().orElseThrow();
		CMSSignedData cms = new CMSSignedData(Base64.getDecoder().decode(signature));
		CMSProcessable content = cms.getSignedContent();
		assertEquals("Test", new String((byte[]) content.getContent(), StandardCharsets.US_ASCII));
		AssertRemoteSigned(cms);
	}
}
