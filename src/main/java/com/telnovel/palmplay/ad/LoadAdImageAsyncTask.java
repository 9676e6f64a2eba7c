/*
 * Loads an ad image with Glide on a background thread, sized to the screen, and then stores it in
 * ACache under the ad's id on the main thread. doInBackground calls loadImage, which blocks until
 * Glide finishes. onPostExecute writes the cache entry and then recycles the bitmap.
 */
package com.telnovel.palmplay.ad;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.cache.v6_0.ACache;
import com.telnovel.palmplay.model.v6_0.ShowAd;
import com.telnovel.util.DisplayUtil;
import com.telnovel.util.log.LogUtils;
import com.bumptech.glide.Glide;

import java.util.concurrent.ExecutionException;

public class LoadAdImageAsyncTask extends AsyncTask {

    private ShowAd ad;

    public LoadAdImageAsyncTask(ShowAd ad) {
        this.ad = ad;
    }

    /**
     * loadImage writes this field, while onPostExecute works on the value that doInBackground
     * returns.
     */
    Bitmap  bitmap = null;

    /**
     * Returns null when ad is null, imgUrl is empty, or an error is caught. The get() call blocks,
     * which is why this runs from doInBackground.
     */
    private Bitmap loadImage() {

        if (ad != null && !TextUtils.isEmpty(ad.imgUrl)) {
            try {
                bitmap = Glide.with(PalmplayApplication.getAppInstance().getApplicationContext())
                        .load(ad.imgUrl)
                        .asBitmap()
                        .into(DisplayUtil.getScreenWidthPx(PalmplayApplication.getAppInstance().getApplicationContext()),
                              DisplayUtil.getScreenHeightPx(PalmplayApplication.getAppInstance().getApplicationContext()))
                        .get(); //同步加载图片

                return bitmap;
            } catch (OutOfMemoryError e) {
                LogUtils.e(e);
                // After an OutOfMemoryError, any bitmap already held is recycled and cleared, so
                // the method returns null.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = null;
            } catch (InterruptedException e) {
                LogUtils.e(e);
            } catch (ExecutionException e) {
                LogUtils.e(e);
            } catch (Exception e) {
                LogUtils.e(e);
            }

        }

        return bitmap;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadImage();
    }


    @Override
    protected void onPostExecute(Object o) {

        Bitmap bitmap = (Bitmap)o;
        super.onPostExecute(bitmap);

        try {
            if (bitmap != null) {
                // Nothing is cached when ad is null or ad.id is empty.
                if (ad != null && !TextUtils.isEmpty(ad.id)) {
                    ACache.get(PalmplayApplication.getAppInstance()).put(ad.id, bitmap);
                }
            }
        } catch (OutOfMemoryError e) {
            LogUtils.e(e);
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            // The finally block recycles the bitmap after the cache put, including the case where
            // nothing was cached.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

    }



}
