package com.zhangyue.iReader.tools;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the reader's bspatch tool (outside code, not served): applies a bsdiff patch by
 * handing on to jbsdiff (io.sigpipe:jbsdiff). Returns 0 when newPath was written, -1 otherwise.
 */
public final class PatchUtil {

    public static int patch(String oldPath, String newPath, String patchPath) {
        try {
            byte[] oldBytes = Files.readAllBytes(Paths.get(oldPath));
            byte[] patchBytes = Files.readAllBytes(Paths.get(patchPath));
            OutputStream out = new FileOutputStream(newPath);
            try {
                Patch.patch(oldBytes, patchBytes, out);
            } finally {
                out.close();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
