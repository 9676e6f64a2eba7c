// Stand-in for the cundong ApkPatch example: checks that the installed APK is the one a patch was made from (its MD5).
package com.cundong.apkpatch.example;

public class PatchSourceChecker {

    public static boolean matches(String sourceApkPath, String sourceApkCheckValue) {
        return FileVerifier.verify(sourceApkPath, sourceApkCheckValue);
    }
}
