// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.kswtoolkit.utils;

import java.io.IOException;
import java.security.GeneralSecurityException;

import de.brak.bea.application.dto.soap.dto.AttachmentSoapDTO;
import de.brak.bea.application.dto.soap.dto.EncryptedDataSoapDTO;
import de.governikus.bea.beaToolkit.crypto.handler.AESHandler;
import de.governikus.bea.beaToolkit.util.SizeConvertUtil;
import de.governikus.bea.kswtoolkit.exceptions.KSWToolkitException;

/** Message key and attachment crypto that needs no server. */
public class CryptoService {
    public static final CryptoService cryptoService = new CryptoService();

    /** Unwraps a message key that was wrapped with the session key; checks its length against the algorithm. */
    public byte[] decryptMessageKey(AESHandler sessionHandler, EncryptedDataSoapDTO encryptedMessageKey, String symEncAlgorithm)
            throws IOException {
        byte[] key;
        try {
            key = sessionHandler.decrypt(encryptedMessageKey.getValue());
        } catch (GeneralSecurityException e) {
            throw new IOException("message key cannot be decrypted with the session key", e);
        }
        String alg = symEncAlgorithm == null ? "" : symEncAlgorithm;
        for (int bits : new int[] {128, 192, 256}) {
            if (alg.contains(String.valueOf(bits)) && key.length * 8 != bits) {
                throw new IOException("message key has " + key.length * 8 + " bits, " + alg + " needs " + bits);
            }
        }
        return key;
    }

    /** Encrypts the attachment's data in place with the message key and sets its encrypted size. */
    public void encryptAttachment(byte[] messageKey, AttachmentSoapDTO attachment, String sessionId) throws KSWToolkitException {
        try {
            byte[] encrypted = new AESHandler(messageKey).encrypt(attachment.getEncryptedData().getValue());
            attachment.getEncryptedData().withValue(encrypted);
            attachment.withSizeEncryptedKB(SizeConvertUtil.getFileSizeInKB(encrypted.length).longValue());
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new KSWToolkitException("attachment cannot be encrypted", e);
        }
    }

    /** Decrypts the attachment's data in place; data that is still plain is left as it is. */
    public void decryptAttachment(byte[] messageKey, AttachmentSoapDTO attachment) throws KSWToolkitException {
        byte[] data = attachment.getEncryptedData().getValue();
        if (!AESHandler.isEncrypted(data)) {
            return;
        }
        try {
            attachment.getEncryptedData().withValue(new AESHandler(messageKey).decrypt(data));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new KSWToolkitException("attachment cannot be decrypted with the message key", e);
        }
    }
}
