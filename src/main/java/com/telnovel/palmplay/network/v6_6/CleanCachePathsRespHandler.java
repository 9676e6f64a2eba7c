/*
 * Saves the string body of a response to a file named clean_cache_path in the app's cache
 * directory, encoded as UTF-8 and replacing any earlier content. enableCallback returns false and
 * putExtraData adds nothing, so writing the file is the only effect this class has.
 */
package com.telnovel.palmplay.network.v6_6;

import android.content.Context;
import android.text.TextUtils;

import com.telnovel.palmplay.network.BaseStringEventBusHttpListener;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.androidnetworking.error.ANError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class CleanCachePathsRespHandler extends BaseStringEventBusHttpListener {

    private Context mContext;

    public CleanCachePathsRespHandler(String url, Context context) {
        super(url);
        mContext = context;
    }

    @Override
    public boolean enableCallback() {
        return false;
    }

    @Override
    public void onSuccessPreProcess(String response) {
        // An empty or null body returns early, which leaves any file written by an earlier
        // response untouched.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        byte[] data = response.getBytes(Charset.forName("UTF-8"));
        File file = new File(mContext.getCacheDir(), "clean_cache_path");
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            os.write(data, 0, data.length);
            os.flush();
        } catch (Exception e) {
            // Write errors are only printed and no failure is reported from here. Because the
            // stream truncates the file when it opens, a failed write can leave the file empty or
            // partly written.
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailurePreProcess(ANError anError) {

    }

    @Override
    public void putExtraData(EventMainThreadEntity messageEvent) {
    }
}
