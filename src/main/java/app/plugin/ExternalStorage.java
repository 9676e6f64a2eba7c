/*
 * Returns the external storage root with a trailing slash, caching both the mount check and the
 * resolved path in static fields so later calls skip the system queries.
 */
package app.plugin;

import android.os.Environment;
import android.text.TextUtils;

public final class ExternalStorage {


    private static String sExtStoragePath = null;


    /**
     * Mount state cache: -1 not yet checked, 0 not mounted, 1 mounted; once it is 0 it is never
     * checked again.
     */
    private static int sSDCardState = -1;

    public static String getStoragePath() {
        String startPath = "";

        if (!TextUtils.isEmpty(sExtStoragePath)) {
            startPath = sExtStoragePath;
        } else {
            boolean isReady = true;
            if (sSDCardState <= 0) {
                if (sSDCardState == -1) {

                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        sSDCardState = 1;
                    } else {
                        sSDCardState = 0;
                        isReady = false;
                    }
                } else {
                    isReady = false;
                }
            }

            if (isReady) {
                sExtStoragePath = Environment.getExternalStorageDirectory().toString();
                startPath = sExtStoragePath;
            }
        }

        // When storage is not ready, the result is just "/".
        startPath += "/";


        return startPath;
    }
}
