/*
 * Integration tests of SignatureHelper against the local signature service, launched once for the
 * class. Start installs and launches the service, waits for it, and loads the "signature"
 * certificate from the installation's card.p12 with the PIN; AssertSigned checks every CMS result
 * against that certificate. Each signing test calls GetCardInfo first to take the card path, since
 * without it SignatureHelper signs remotely, as RemoteSignatureIT shows. The signing, verification
 * and report tests write their files into a JUnit temp folder.
 */
package de.zenlatro.bea;

import static org.junit.jupiter.api.Assertions.*;

import de.zenlatro.bea.SignatureHelper.CardInfo.KeyType;
import de.zenlatro.bea.SignatureHelper.SignParam;
import de.zenlatro.bea.SignatureHelper.VerifyParam;
import de.zenlatro.config.local.Config;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.signatur.Installation;

/** Card info, qualified signatures and verification through SignatureHelper, with the service started by the launcher. */
class SignatureHelperIT
{
	/**
	 * Filled in Start and read by AssertSigned.
	 */
	private static X509Certificate s_card_certificate;

	@BeforeAll
	static void Start() throws Exception
	{
		SignatureLauncherIT.Install();
		SignatureLauncher.StartLauncher();
		assertTrue(SignatureLauncherIT.Answers(true));
		KeyStore card = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(SignatureLauncherIT.INSTALLATION, "SecureFramework/card.p12")))
		{
			card.load(in, Installation.PIN.toCharArray());
		}
		s_card_certificate = (X509Certificate) card.getCertificate("signature");
	}

	@AfterAll
	static void Stop()
	{
		SignatureLauncher.StopLauncher();
	}

	static File Write(File dir, String name, String text) throws Exception
	{
		// writeString returns the Path it wrote, which is turned back into a File for the caller.
		return Files.writeString(new File(dir, name).toPath(), text).toFile();
	}

	/** The CMS signature is the card key's over exactly this content. */
	static void AssertSigned(byte[] content, byte[] signature) throws Exception
	{
		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(content), signature);
		// Only the first signer is verified.
		SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(s_card_certificate)));
	}

	@Test
	void CardInfo() throws Exception
	{
		SignatureHelper.CardInfo info = new SignatureHelper().GetCardInfo();
		assertEquals("Stand-in Kartenleser (Software)", info.GetCardReader());
		assertEquals("Stand-in Signaturkarte", info.GetCardName());
		assertEquals(1, info.GetKeyInfoList().size()); // signature keys only
		assertTrue(info.IsQualifiedSignature());
		assertFalse(info.IsFernsignatur());
		// The qualified key yields holder and serial number; the advanced key type yields "" since
		// the card holds only a signature key.
		assertEquals("Max Mustermann", info.GetInhaber(KeyType.qualifiziert));
		assertEquals("STANDIN-4711", info.GetSeriennummer(KeyType.qualifiziert));
		assertEquals("", info.GetInhaber(KeyType.forgeschritten));
	}

	@Test
	void SignDetached(@TempDir File dir) throws Exception
	{
		SignatureHelper helper = new SignatureHelper();
		helper.GetCardInfo();
		File klage = Write(dir, "Klage.txt", "Klage gegen Muster");
		File p7s = Write(dir, "Klage.txt.p7s", "ältere, längere Signatur ".repeat(1000)); // signed again onto it
		helper.CreateQualifiedSignature(klage, p7s);
		AssertSigned(Files.readAllBytes(klage.toPath()), Files.readAllBytes(p7s.toPath()));
		ASN1Primitive.fromByteArray(Files.readAllBytes(p7s.toPath())); // nothing of the old file is left after it

		// Three inputs, each with a random id and its own .p7s target, are signed in one batch
		// call.
		List<SignParam> list = new ArrayList<SignParam>();
		for (int i = 1; i <= 3; i++)
			list.add(new SignParam(ZenlatroUID.GetUIDFromText(UUID.randomUUID().toString()), Write(dir, "Anlage" + i + ".txt", "Anlage " + i),
					new File(dir, "Anlage" + i + ".txt.p7s")));
		helper.CreateQualifiedSignature(list);
		for (SignParam param : list)
		{
			// Each parameter reports its own error flag, so every one is checked before its
			// signature.
			assertFalse(param.IsError());
			AssertSigned(Files.readAllBytes(param.GetInputFile().toPath()), Files.readAllBytes(param.GetSignatureFile().toPath()));
		}
	}

	@Test
	void SignInlinePdf(@TempDir File dir) throws Exception
	{
		File pdf = new File(dir, "Schriftsatz.pdf");
		// A one-page empty PDF is enough to be signed inline.
		try (PDDocument document = new PDDocument())
		{
			document.addPage(new PDPage());
			document.save(pdf);
		}
		File signed = new File(dir, "Schriftsatz_signiert.pdf");
		SignatureHelper helper = new SignatureHelper();
		helper.GetCardInfo();
		// SetInlinePdf embeds the signature into a copy of the PDF instead of writing a detached
		// file.
		helper.SetInlinePdf();
		helper.CreateQualifiedSignature(pdf, signed);

		byte[] original = Files.readAllBytes(pdf.toPath());
		byte[] bytes = Files.readAllBytes(signed.toPath());
		assertArrayEquals(original, Arrays.copyOf(bytes, original.length)); // an incremental update
		try (PDDocument document = Loader.loadPDF(bytes))
		{
			PDSignature signature = document.getLastSignatureDictionary();
			// The signature uses the detached PKCS#7 subfilter: getSignedContent returns the bytes
			// covered by the byte range, and getContents returns the CMS.
			assertEquals(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED.getName(), signature.getSubFilter());
			AssertSigned(signature.getSignedContent(bytes), signature.getContents(bytes));
		}
	}

	@Test
	void Verify(@TempDir File dir) throws Throwable
	{
		SignatureHelper helper = new SignatureHelper();
		helper.GetCardInfo();
		File klage = Write(dir, "Klage.txt", "Klage gegen Muster");
		File p7s = new File(dir, "Klage.txt.p7s");
		helper.CreateQualifiedSignature(klage, p7s);
		File changed = Write(dir, "Klage2.txt", "Klage gegen Muster, geändert");

		File report = new File(dir, "Prüfbericht.pdf");
		// The static check writes a PDF report; the same .p7s over the unchanged file gives
		// Success, over the changed file Error.
		SignatureHelper.VerifyQualifiedSignature(klage, p7s, report, "Klage.txt");
		assertTrue(PdfText(report).contains("resultmajor:Success"));
		File report_changed = new File(dir, "Prüfbericht2.pdf");
		SignatureHelper.VerifyQualifiedSignature(changed, p7s, report_changed, "Klage2.txt");
		assertTrue(PdfText(report_changed).contains("resultmajor:Error"));

		// the report XML, also as ZenlatroSignatureResultParser.main reads it from the temp folder
		helper.ReadSecureClient();
		// The instance check fills VerifyParam with a verdict and the report XML.
		VerifyParam good = new VerifyParam(klage, p7s);
		helper.VerifySignature(good);
		VerifyParam bad = new VerifyParam(changed, p7s);
		helper.VerifySignature(bad);
		assertTrue(good.IsVerified());
		assertFalse(bad.IsVerified());
		// The file name is appended directly to the string from GetTempDir.
		File report_xml = new File(Config.GetTempDir() + "report.xml");
		Files.writeString(report_xml.toPath(), good.GetXmlReport());
		// The parser prints only "true" or "false"; Out trims the line break.
		assertEquals("true", SignatureLauncherIT.Out(() -> ZenlatroSignatureResultParser.main(new String[0])));
		Files.writeString(report_xml.toPath(), bad.GetXmlReport());
		assertEquals("false", SignatureLauncherIT.Out(() -> ZenlatroSignatureResultParser.main(new String[0])));
	}

	static String PdfText(File pdf) throws Exception
	{
		// PDFBox loads the report and the stripper extracts all of its text.
		try (PDDocument document = Loader.loadPDF(pdf))
		{
			return new PDFTextStripper().getText(document);
		}
	}
}
