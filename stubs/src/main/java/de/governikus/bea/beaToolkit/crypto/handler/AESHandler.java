// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.beaToolkit.crypto.handler;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM with one key. Encrypted form: "KSWE" marker, 12-byte random IV, ciphertext with tag.
 */
public class AESHandler {
    private static final byte[] MARKER = {'K', 'S', 'W', 'E'};
    private static final int IV_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec key;

    public AESHandler(byte[] key) {
        if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
            throw new IllegalArgumentException("AES key must have 16, 24 or 32 bytes");
        }
        this.key = new SecretKeySpec(key, "AES");
    }

    public byte[] encrypt(byte[] plain) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] body = cipher.doFinal(plain);
        byte[] out = new byte[MARKER.length + IV_LENGTH + body.length];
        System.arraycopy(MARKER, 0, out, 0, MARKER.length);
        System.arraycopy(iv, 0, out, MARKER.length, IV_LENGTH);
        System.arraycopy(body, 0, out, MARKER.length + IV_LENGTH, body.length);
        return out;
    }

    public byte[] decrypt(byte[] encrypted) throws GeneralSecurityException {
        if (!isEncrypted(encrypted)) {
            throw new GeneralSecurityException("data is not in the encrypted form");
        }
        int start = MARKER.length + IV_LENGTH;
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, encrypted, MARKER.length, IV_LENGTH));
        return cipher.doFinal(encrypted, start, encrypted.length - start);
    }

    /** True when the data carries the encrypted form's marker. */
    public static boolean isEncrypted(byte[] data) {
        return data != null && data.length > MARKER.length + IV_LENGTH
                && Arrays.equals(data, 0, MARKER.length, MARKER, 0, MARKER.length);
    }
}
