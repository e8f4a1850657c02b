/*
 * Decrypts a Base64 string with the cipher named by CertificateHelper.cipherAlgorithm, keyed by
 * the bytes of StringTableInitializer.basePackage. decrypt first decodes the Base64 text, then
 * runs the cipher in decrypt mode and builds a String with the platform default charset. A key of
 * the wrong size or malformed input surfaces as one of the declared exceptions.
 */
package unnamed;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Decryptor {
    public static String decrypt(String message) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Key key = buildKey();
        Cipher cipher = Cipher.getInstance(CertificateHelper.cipherAlgorithm);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] processedData = cipher.doFinal(Base64.decode(message,Base64.DEFAULT));

        return new String(processedData);
    }

    private static Key buildKey() {
        return new SecretKeySpec(StringTableInitializer.basePackage.getBytes(), CertificateHelper.cipherAlgorithm);
    }
}
