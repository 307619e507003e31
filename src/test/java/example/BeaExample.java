package example;

import de.zenlatro.bea.AttachmentParam;
import de.zenlatro.bea.BeaHelper;
import de.zenlatro.bea.BeaMessage;
import de.zenlatro.bea.BeaSendParam;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Example against the running beA stand-in (stubs/start-standins.sh; the command is in the README): logs in as A,
 * sends B a document with an attachment, logs in as B, reads the message and prints what came back.
 */
public class BeaExample
{
	/**
	 * The safe ID the document is sent to. B reads it from the inbox in the second block.
	 */
	private static final String B = "DE.BRAK.000002.B";

	/** The software token the stand-in wrote for the user (passwords: tokenPassword in stubs/data/bea.json). */
	private static File Token(String user_name)
	{
		// Reads from target/standin unless the system property standin.data names another folder.
		return new File(System.getProperty("standin.data", "target/standin"), "bea/token-" + user_name + ".p12");
	}//Token

	public static void main(String[] args) throws Exception
	{
		File dir = Files.createTempDirectory("bea_example").toFile();
		File klage = new File(dir, "klage.pdf"), vollmacht = new File(dir, "vollmacht.pdf");
		// Each file is plain text whose start reads like a PDF header; nothing else in it is a
		// PDF.
		Files.writeString(klage.toPath(), "%PDF-1.4 Klageschrift Meyer gegen Schulz");
		Files.writeString(vollmacht.toPath(), "%PDF-1.4 Vollmacht");

		// Each login sits in its own try block, so A's helper is closed before B logs in.
		try (BeaHelper a = new BeaHelper(ZenlatroUID.NullID(), Token("anna.albers"), "anna-token-1"))
		{
			BeaSendParam send_param = new BeaSendParam().set_docname("Klageschrift").set_safe_id(B)
					.set_eigenes_aktenzeichen("12/26 AA").set_justiz_aktenzeichen("3 C 45/26").set_justiz_betreff("Meyer gegen Schulz")
					.set_schriftsatz_file(klage).set_attachment_param_list(List.of(new AttachmentParam("Vollmacht", vollmacht)));
			System.out.println(a.GetInhaberVornameName() + " sent message " + a.SendDocument(send_param, null).message_id + " to " + B);
		}

		try (BeaHelper b = new BeaHelper(ZenlatroUID.NullID(), Token("bernd.becker"), "bernd-token-2"))
		{
			// the newest message in B's inbox (the stand-in counts message IDs up)
			BeaMessage message = b.ReadMessage(Collections.max(b.GetAllMessagesFromInbox()));
			System.out.println("\n" + b.GetInhaberVornameName() + " read message " + message.GetMessageID());
			System.out.println("Subject:      " + message.get_subject());
			System.out.println("Text:         " + message.get_nachricht());
			System.out.println("From:         " + message.get_sender_name() + ", " + message.get_sender_anschrift());
			System.out.println("File numbers: " + message.get_gericht_az() + " / " + message.get_sonst_az());
			System.out.println("Received:     " + message.get_empfangs_datum());
			for (BeaMessage.BeaAttachment attachment : message.get_attachment_list())
				System.out.println("Attachment:   " + attachment.get_filename() + " (" + attachment.get_alias() + "): "
						+ Files.readString(attachment.get_attachment_temp_file().toPath()));
			System.out.println("Structure data set: " + message.get_nachricht_xml().length() + " characters of XML");
		}
	}//main
}
