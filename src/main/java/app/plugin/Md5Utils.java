/*
 * Converts between bytes and hex text and computes a file's MD5 digest. md5OfFile streams the file
 * through MessageDigest in 1024-byte chunks and returns the 16-byte digest. It returns null when
 * the algorithm is unavailable, the file can't be opened or a read fails. toHexString renders such
 * bytes as lower-case hex, and hexToBytes parses hex back into bytes.
 */
package app.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    public static String toHexString(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (true) {
            if (i >= bytes.length) {
                return buffer.toString();
            }
            // %02x on a Byte prints its unsigned value, so 0x0A gives 0a and -1 gives ff; each
            // byte becomes exactly two lower-case characters.
            buffer.append(String.format("%02x", new Object[]{Byte.valueOf(bytes[i])}));
            i++;
        }
    }

    /**
     * Parses two characters at a time as base 16, accepting either case. Example: "0aFF" gives
     * {10, -1}, because 255 narrows to byte -1. An odd-length string throws
     * StringIndexOutOfBoundsException on its last pair.
     */
    public static byte[] hexToBytes(String hex) {
        StringBuffer buffer = new StringBuffer(hex);
        byte[] result = new byte[(buffer.length() / 2)];
        for (int i = 0; i < buffer.length(); i += 2) {
            result[i / 2] = new BigInteger(buffer.substring(i, i + 2), 16).byteValue();
        }
        return result;
    }

    public static byte[] md5OfFile(File file) {
        MessageDigest instance;
        FileInputStream fileInputStream = null;
        byte[] result = null;
        try {
            // Standard providers match algorithm names case-insensitively, so "md5" selects MD5.
            instance = MessageDigest.getInstance("md5");
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                // A 0-byte read adds nothing to the digest; only -1 ends the loop.
                if (read >= 0) {
                    instance.update(buffer, 0, read);
                } else {
                    break;
                }
            }
            result = instance.digest();
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (Throwable t) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw t;
        }
        return result;
    }

}
