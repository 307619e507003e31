/*
 * Sends a document with one attachment from A to B, then acts as B's own client: ServiceUtil makes
 * the SOAP calls and KSWToolkitUtil does the cryptography. As B, the test decrypts the folder
 * overview and the attachments, signs the main document, and encrypts a new draft to A and sends
 * it. Finally A reads the newest message to check how an attachment reference with a folder part
 * is stored. Each As(A) is paired with As(null) once A's step is done, and the client is logged
 * out in a finally block.
 */
package de.zenlatro.bea.KSWUtil;

import static org.junit.jupiter.api.Assertions.*;
import static standin.StandinServers.*;

import de.brak.bea.application.dto.rest.RecipientDTO;
import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.AttachmentTypeSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncKeyInfoSoapDTO;
import de.brak.bea.application.dto.soap.dto.FolderTypeSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageOverviewSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageRequestSoapDTO;
import de.brak.bea.application.dto.soap.dto.MessageResponseSoapDTO;
import de.governikus.bea.beaPayload.kanzleisoftware.KanzleiMessage;
import de.governikus.bea.kswtoolkit.exceptions.KSWToolkitException;
import de.zenlatro.bea.AttachmentParam;
import de.zenlatro.bea.BeaHelper;
import de.zenlatro.bea.BeaMessage;
import de.zenlatro.bea.BeaSendParam;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The toolkit helpers of KSWToolkitUtil on a message A sent to B, as B's client. */
class KSWToolkitUtilTest
{
	@Test
	void SignDecryptAndEncrypt(@TempDir File dir) throws Exception
	{
		File document = new File(dir, "gutachten.pdf"), anlage = new File(dir, "fotos.pdf");
		Files.writeString(document.toPath(), "%PDF Gutachten");
		Files.writeString(anlage.toPath(), "%PDF Fotos");
		// The expected subject is the court file number, " - " and the document name: "7 O 1/26 -
		// Gutachten".
		As(A).SendDocument(new BeaSendParam().set_docname("Gutachten").set_safe_id(B).set_justiz_aktenzeichen("7 O 1/26")
				.set_schriftsatz_file(document).set_attachment_param_list(List.of(new AttachmentParam("Fotos", anlage))), null);
		As(null);

		KSWBeaClient client = new KSWBeaClient();
		// Login needs the WSDL address plus B's token file and password; m_service_util and
		// m_ksw_toolkit_util are only used after it.
		client.Login(BeaHelper.GetBeaWSDL_V10(), Token(B), Password(B));
		try
		{
			ServiceUtil service = client.m_service_util;
			KSWToolkitUtil util = client.m_ksw_toolkit_util;
			// The inbox is found by folder type; get() throws if B has no inbox.
			long inbox = service.getFolderStructure(B).stream().filter(f -> f.getType() == FolderTypeSoapDTO.INBOX).findFirst().get().getId();
			List<MessageOverviewSoapDTO> overview = service.getFolderOverview(inbox).getMessageOverview();
			// The overview is fetched again for decryption; the decrypted list must match it in
			// size, and the message just sent is the last entry.
			List<KanzleiMessage> subjects = util.decryptFolderOverview(service.getFolderOverview(inbox));
			assertEquals(overview.size(), subjects.size());
			assertEquals("7 O 1/26 - Gutachten", subjects.get(subjects.size() - 1).getSubject());

			long id = overview.get(overview.size() - 1).getMessageId();
			MessageResponseSoapDTO message = service.getMessage(id);
			List<AttachmentSoapDTO> attachments = service.getAttachments(id, true, List.of()).getAttachment();
			// Decrypted files are keyed by file name: the main document becomes "00_Dokument.pdf",
			// and the attachment takes the normalized ANLAGE name. The message XML appears as
			// well.
			Map<String, File> files = util.decryptAttachments(message, attachments).stream().collect(Collectors.toMap(File::getName, f -> f));
			assertEquals("%PDF Gutachten", Files.readString(files.get("00_Dokument.pdf").toPath()));
			assertEquals("%PDF Fotos", Files.readString(files.get("ANLAGE_01_Fotos_01.pdf").toPath()));
			assertTrue(Files.readString(files.get("lorsarex_nachricht.xml").toPath()).contains("Gutachten"));

			// a CMS signature of the plain attachment with the key of the token that logged in last
			File signature = util.signAttachment(message, attachments.get(0));
			// The detached signature is checked against the document's original bytes, so
			// attachments.get(0) must be the main document; the certificate is the token entry
			// "key".
			KeyStore token = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(Token(B)))
			{
				token.load(in, Password(B).toCharArray());
			}
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(Files.readAllBytes(document.toPath())), Files.readAllBytes(signature.toPath()));
			assertTrue(cms.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build((X509Certificate) token.getCertificate("key"))));

			// encrypting needs each addressee's certificate: looked up, or set by the caller
			MessageResponseSoapDTO draft = service.createMessage(B);
			KanzleiMessage content = util.decryptMessage(draft);
			content.setSubject("Entwurf");
			content.getMetaData().setSender(client.GetRecipientFromPostfach());
			RecipientDTO addressee = new RecipientDTO();
			addressee.setSafeId(A);
			content.getMetaData().setAddressee(new ArrayList<>(List.of(addressee)));
			// Without a lookup and without a certificate set on the addressee, encryption fails
			// and names the addressee's safe id.
			Exception no_certificate = assertThrows(KSWToolkitException.class, () -> util.encryptMessageWithoutLookUp(draft, null, content));
			assertEquals("no certificate for addressee " + A, no_certificate.getMessage());
			MessageRequestSoapDTO request = util.encryptMessage(draft, content);
			// The encrypted object gets one key info per party: the addressee A first, then B as
			// the sender.
			assertEquals(List.of(A, B), request.getEncryptedObject().get(0).getEncKeyInfo().stream().map(EncKeyInfoSoapDTO::getSafeId).toList());
			// the lookup wrote the certificate into the addressee
			assertEquals(2, util.encryptMessageWithoutLookUp(draft, null, content).getEncryptedObject().get(0).getEncKeyInfo().size());
			// an attachment reference with a folder part is read into the message's temp folder
			service.saveAttachments(draft, List.of(client.CreateAttachmentSoapDTO(anlage, "fotos.pdf", "Fotos", AttachmentTypeSoapDTO.ATTACHMENT, draft).withReference("Akte/fotos.pdf")));
			// The draft is encrypted again after saveAttachments so the request carries the new
			// attachment; saveMessage comes before sendMessage.
			request = util.encryptMessage(draft, content);
			service.saveMessage(request);
			assertTrue(service.sendMessage(request).isMessageSent());
		}
		finally
		{
			// Logout runs in finally so B's session ends even when an assertion fails.
			client.Logout();
		}
		BeaHelper a = As(A);
		// The largest message id is taken as the message B just sent.
		BeaMessage message = a.ReadMessage(a.GetAllMessagesFromInbox().stream().max(Long::compare).get());
		As(null);
		BeaMessage.BeaAttachment fotos = message.get_attachment_list().get(0);
		// The stored file name keeps the folder part of the reference, while the temp file uses
		// only its last segment inside the message's temp folder.
		assertEquals("Akte/fotos.pdf", fotos.get_filename());
		assertEquals(new File(message.GetTempDir(), "fotos.pdf"), fotos.get_attachment_temp_file());
		assertEquals("%PDF Fotos", Files.readString(fotos.get_attachment_temp_file().toPath()));
	}
}
