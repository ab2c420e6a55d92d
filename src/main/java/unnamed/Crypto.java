/*
 * Turns strings into Base64 cipher text and back with one fixed key and IV. encrypt passes cipher
 * errors on to the caller, while decrypt swallows every error.
 */
package unnamed;

import android.util.Base64;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Blowfish in CBC mode, keyed by a string, with the cipher text in Base64. */
public final class Crypto {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    private final int base64Flags;
    private final Cipher cipher;

    /**
     * The key is the UTF-8 bytes of the string, and iv must be 8 bytes, the Blowfish block size,
     * or init throws. The Cipher is created once here and shared by encrypt and decrypt.
     */
    public Crypto(String key, byte[] iv, int base64Flags) {
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish");
        this.iv = new IvParameterSpec(iv);
        this.base64Flags = base64Flags;
        try {
            cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) throws GeneralSecurityException {
        // init on every call resets the shared Cipher, so encrypt and decrypt can follow each
        // other in any order.
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), base64Flags);
    }

    /** Gives the text back unchanged when it is not this cipher's Base64 text. */
    public String decrypt(String text) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(Base64.decode(text, base64Flags)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, wrong padding and key errors all end here alike.
            return text;
        }
    }

    /**
     * Ignores null and any exception thrown by close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) { /* Do nothing */ }
        }
    }
}
