// Stand-in for the cundong ApkPatch library: builds a new APK from the old one and a bsdiff patch (through jbsdiff).
package com.cundong.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.sigpipe.jbsdiff.Patch;

public class PatchUtils {

    private static final PatchUtils INSTANCE = new PatchUtils();

    public static PatchUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Writes newApkPath from oldApkPath and the bsdiff patch at patchPath. Returns 0 on success;
     * on any failure returns -1 and leaves no output file.
     */
    public int patch(String oldApkPath, String newApkPath, String patchPath) {
        File newApk = new File(newApkPath);
        try {
            byte[] oldBytes = readFile(oldApkPath);
            byte[] patchBytes = readFile(patchPath);
            OutputStream out = new FileOutputStream(newApk);
            try {
                Patch.patch(oldBytes, patchBytes, out);
            } finally {
                out.close();
            }
            return 0;
        } catch (Exception e) {
            newApk.delete();
            return -1;
        }
    }

    private static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
