// Stand-in for the cundong ApkPatch example: checks a file against its expected MD5.
package com.cundong.apkpatch.example;

public class FileVerifier {

    public static boolean verify(String path, String md5) {
        return a_2.a(path, md5);
    }
}
