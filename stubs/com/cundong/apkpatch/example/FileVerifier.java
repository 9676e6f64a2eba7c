// Stand-in for the cundong ApkPatch example: a file's MD5 (JDK MessageDigest) and its check against an expected MD5.
package com.cundong.apkpatch.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileVerifier {

    /** The file's MD5 as 32 lower-case hex digits, or null when it cannot be read. */
    public static String md5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** Whether the file at path has the given MD5 (case ignored); false when either is missing. */
    public static boolean verify(String path, String md5) {
        if (path == null || md5 == null) {
            return false;
        }
        String fileMd5 = md5(new File(path));
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
    }
}
