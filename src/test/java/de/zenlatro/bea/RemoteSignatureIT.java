package de.zenlatro.bea;

import static org.junit.jupiter.api.Assertions.*;

import de.procilon.pronext.secureframework.client.SecureFrameworkClient;
import de.procilon.pronext.secureframework.client.exception.SecureFrameworkException;
import de.procilon.pronext.secureframework.client.model.Document;
import de.procilon.pronext.secureframework.client.model.KeyObject;
import de.procilon.pronext.secureframework.client.model.RemoteSignatureKeyData;
import de.procilon.pronext.secureframework.client.model.SignatureParameter;
import de.zenlatro.bea.fernsignatur.HashAlgorithm;
import de.zenlatro.bea.fernsignatur.Remote;
import de.zenlatro.bea.fernsignatur.RemoteSignatureSakSample;
import de.zenlatro.bea.fernsignatur.auth.MTLSAuthenticator;
import de.zenlatro.bea.fernsignatur.auth.SampleMTLSProvider;
import de.zenlatro.bea.fernsignatur.remotekeys.RemoteSignatureKey;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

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
	private static final String IDP = "https://login.bnotk.de/auth/realms/RemoteSignature";
	private static final URI KEYMANAGER = URI.create("https://eid.bnotk.de/KeyManager");
	private static X509Certificate s_remote_certificate;

	@BeforeAll
	static void Start() throws Exception
	{
		s_remote_certificate = RemoteSignatureStandin.start().remoteCertificate;
		SignatureLauncherIT.Install();
		SignatureLauncher.StartLauncher();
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
	void BadTokenOrSad() throws Exception
	{
		Security.addProvider(SampleMTLSProvider.INSTANCE); // as SignatureHelper and the sample do before the login
		SecureFrameworkClient sak = new SecureFrameworkClient(URI.create(SignatureOperationXmlHelper.GetProcilonServiceUrlString()));
		String id_token = MTLSAuthenticator.authenticate(sak, URI.create(IDP + "/auth/tls"));
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		KeyPair sad_keys = generator.generateKeyPair();
		KeyPair other_keys = generator.generateKeyPair();

		IllegalStateException e = assertThrows(IllegalStateException.class, () -> Remote.listKeys(KEYMANAGER, id_token + "x"));
		assertEquals("received http status code from KeyManager: 401", e.getMessage());
		e = assertThrows(IllegalStateException.class, () -> Remote.augmentToken(URI.create(IDP + "/id-token/sad"), sad_keys.getPublic(), "kein Token"));
		assertTrue(e.getMessage().startsWith("received http status code from IdP: 401"));

		// the SAD signed with another key than the one the augmented token carries: no signature
		RemoteSignatureKey key = Remote.listKeys(KEYMANAGER, id_token).get(0).toRemoteSignatureKey();
		assertEquals(s_remote_certificate, key.getCertificate());
		RemoteSignatureKeyData data = new RemoteSignatureKeyData();
		data.setCertificate(Base64.getEncoder().encodeToString(key.getCertificate().getEncoded()));
		data.setIdToken(Remote.augmentToken(URI.create(IDP + "/id-token/sad"), sad_keys.getPublic(), id_token));
		data.setKeyId(key.getKeyId());
		KeyObject remote_key = sak.createRemoteSignatureKey(data);
		String application_id = remote_key.getCryptoMarker().getApplicationId();
		CompletableFuture<Void> sad_task = CompletableFuture.runAsync(() -> {
			try
			{
				Signature signer = Signature.getInstance("SHA256withECDSA");
				signer.initSign(other_keys.getPrivate());
				signer.update(sak.retrieveRemoteSignatureTbsData(application_id));
				sak.updateRemoteSadSignature(application_id, signer.sign());
			}
			catch (Exception ex)
			{
				throw new IllegalStateException(ex);
			}
		});
		Document document = new Document();
		document.setId("1");
		document.setFileName("Klage.txt");
		document.setData(Base64.getEncoder().encodeToString("Klage".getBytes(StandardCharsets.UTF_8)));
		SignatureParameter parameter = new SignatureParameter();
		parameter.setDocuments(List.of(document));
		parameter.setProofReport(sak.checkDocument(document));
		parameter.setKeyObject(remote_key);
		parameter.setHashAlgorithm(HashAlgorithm.SHA256.toSecureFrameworkAlgorithm());
		assertEquals("SAD-Signatur ungültig", assertThrows(SecureFrameworkException.class, () -> sak.createSignatures(parameter)).getMessage());
		ExecutionException refused = assertThrows(ExecutionException.class, () -> sad_task.get(30, TimeUnit.SECONDS));
		assertEquals("SAD-Signatur ungültig", refused.getCause().getCause().getMessage());
	}

	@Test
	void SampleMain() throws Throwable
	{
		String out = SignatureLauncherIT.Out(() -> RemoteSignatureSakSample.main(new String[0]));
		assertTrue(out.contains("found 1 remote signature keys"), out);
		String signature = out.lines().filter(line -> line.matches("[A-Za-z0-9+/=]{200,}")).findFirst().orElseThrow();
		CMSSignedData cms = new CMSSignedData(Base64.getDecoder().decode(signature));
		CMSProcessable content = cms.getSignedContent();
		assertEquals("Test", new String((byte[]) content.getContent(), StandardCharsets.US_ASCII));
		AssertRemoteSigned(cms);
	}
}
