/*
 * Decrypts Base64 RSA ciphertext with an X.509-encoded public key in 128-byte blocks and returns
 * the UTF-8 text, or null on any exception.
 */
package app.plugin;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public abstract class RsaDecryptor {

    public static String decryptRsa(String encryptedData, String publicKeyBase64) {
        try {
            int srcPos;
            // Decode Base64 data and public key
            byte[] encryptedBytes = Base64Decoder.decode(encryptedData);
            byte[] publicKeyBytes = Base64Decoder.decode(publicKeyBase64);

            // Create X509 encoded key specification
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

            // Initialize decryption cipher
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);

            // Calculate the number of blocks to decrypt
            int offset = 0;
            int declen = 0;
            int decryptedLength = 0;
            // Blocks are 128 bytes. For example, 256 input bytes give two calls of 128 each, while
            // 300 bytes also give two blocks and the last call gets the remaining 172. Input under
            // 128 bytes gives zero blocks and an empty string.
            int blocksCount = encryptedBytes.length / 128;
            // Each block decrypts to fewer bytes than it occupies, so the end of this buffer holds
            // unused zero bytes.
            byte[] decryptedData = new byte[blocksCount * 128];

            // Decrypt data blocks
            for (int i = 0; i < blocksCount; i++) {
                if (i < blocksCount - 1) {
                    declen = cipher.doFinal(encryptedBytes, offset, 128, decryptedData, decryptedLength);
                    srcPos = 128;
                } else {
                    int pos = encryptedBytes.length - offset;
                    declen = cipher.doFinal(encryptedBytes, offset, pos, decryptedData, decryptedLength);
                    srcPos = pos;
                }
                decryptedLength += declen;
                offset += srcPos;
            }

            // trim() strips those trailing zero characters along with any surrounding whitespace.
            return new String(decryptedData, "UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
