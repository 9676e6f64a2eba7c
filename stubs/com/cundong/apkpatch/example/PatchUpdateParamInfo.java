// Stand-in for the cundong ApkPatch example: what the server says about a patch update.
package com.cundong.apkpatch.example;

import android.text.TextUtils;

import java.io.Serializable;

public class PatchUpdateParamInfo implements Serializable {

    public final String patchUrl;
    /** MD5 of the APK the patch applies to. */
    public final String sourceApkCheckValue;
    public final String newApkMd5;
    public final long patchSize;

    /** Size of the full new APK. */
    public final int newApkSize;

    public PatchUpdateParamInfo(String patchUrl, String sourceApkMd5, String newApkMd5, int patchSize, int fullSize) {
        this.patchUrl = patchUrl;
        this.sourceApkCheckValue = sourceApkMd5;
        this.newApkMd5 = newApkMd5;
        this.patchSize = patchSize;
        this.newApkSize = fullSize;
    }

    /** A patch URL, both MD5s and both sizes are given. */
    public boolean isValid() {
        return !TextUtils.isEmpty(patchUrl) && !TextUtils.isEmpty(sourceApkCheckValue) && !TextUtils.isEmpty(newApkMd5)
                && patchSize > 0 && newApkSize > 0;
    }

    /** Valid, and the patch is smaller than the full APK. */
    public boolean isPatchUpdate() {
        return isValid() && patchSize < newApkSize;
    }
}
