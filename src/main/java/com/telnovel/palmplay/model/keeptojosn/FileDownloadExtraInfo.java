/*
 * Turns the isUpdate and md5 pair to and from JSON so it can be stored as a single string.
 */
package com.telnovel.palmplay.model.keeptojosn;

import android.text.TextUtils;

import com.telnovel.palmplay.network.util.JsonUtil;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;

/**
 * 补充里面字段有些简单模块公共的信息
 */
public class FileDownloadExtraInfo {
    public String isUpdate;
    public String md5;

    public FileDownloadExtraInfo(String isUpdate, String md5) {
        this.isUpdate = isUpdate;
        this.md5 = md5;
    }

    /**
     * A null input, or an exception thrown by Gson (which is logged), gives null instead of a JSON
     * string.
     */
    public static String getExtraInfoStr(FileDownloadExtraInfo extraInfo) {
        String inStr = null;
        if (extraInfo != null) {
            Gson gson = new Gson();
            try {
                inStr = gson.toJson(extraInfo, FileDownloadExtraInfo.class);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return inStr;
    }

    /**
     * A null or empty string gives null without calling the parser.
     */
    public static FileDownloadExtraInfo toExtraObject(String jsonInStr) {
        FileDownloadExtraInfo extraInfo = null;
        if (!TextUtils.isEmpty(jsonInStr)) {
            extraInfo = JsonUtil.parseJsonObject(jsonInStr, FileDownloadExtraInfo.class);
        }
        return extraInfo;
    }

    @Override
    public String toString() {
        // md5 is left out of this text.
        return "FileDownloadExtraInfo{" +
                "isUpdate='" + isUpdate + '\'' +
                '}';
    }
}
