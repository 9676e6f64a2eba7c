package com.dalralia.plug.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A helper class to manage assets.
 */
public final class AssetUtil {
    /**
     * Copies a stream from one place to another.
     *
     * @param in
     *            Stream to copy from
     * @param out
     *            Stream to copy to
     * @throws java.io.IOException
     *             if any exception happened
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Only the bytes actually read are written, so the last partial 1024-byte chunk is copied
        // exactly.
        byte[] buffer = new byte[1024];
        int read;
        while (true) {
            read = in.read(buffer);
            if (read == -1) {
                break;
            }
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies an asset to the specified destination.
     *
     * @param assetName
     *            Name of the asset to copy
     * @param destinationPath
     *            Absolute path on the filesystem to copy the asset to
     * @return true if the asset was copied
     */
    public static boolean copyAsset(final Context context, final String assetName, final String destinationPath) {
        // Both start as null so finally closes only what was opened.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            File destFile = new File(destinationPath);
            // Truncates an existing file; a missing parent directory raises IOException and the
            // method returns false.
            out = new FileOutputStream(destFile);
            copyStream(in, out);
            // Errors while closing are only printed and do not change the returned value.
            return true;
        } catch (IOException e) {
            Log.e("plugin2", "Failed to copy asset file: " + assetName, e);
            // Any bytes already written stay in the destination file.
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
