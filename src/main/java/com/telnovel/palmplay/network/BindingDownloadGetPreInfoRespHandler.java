/*
 * Applies a pre-download info response to an existing download record. The JSON is converted to a
 * FileDownloadInfo, and its URL, ID and size are copied into the record given to the constructor.
 * A flag then lets putExtraData add that record to the event only when the copy happened.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

public class BindingDownloadGetPreInfoRespHandler extends
        BaseParsedEventBusHttpListener<JsonObject> {
    private FileDownloadInfo downloadInfo;
    private boolean downloaded = false;

    public BindingDownloadGetPreInfoRespHandler(String action, FileDownloadInfo downloadInfo) {
        super(action);
        this.downloadInfo = downloadInfo;
        LogUtils.v("BindingDownloadLog", "BindingDownloadGetPreInfoRespHandler()");
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
        LogUtils.v("BindingDownloadLog", "BindingDownloadGetPreInfoRespHandler.onFailurePreProcess:" + anError);
    }

    @Override
    public void onSuccessPreProcess(JsonObject jsonObject) {
        try {
            Gson gson = new Gson();
            // A response carrying a "code" field is not read as download info, so the record is
            // left unchanged and downloaded stays false.
            if (!jsonObject.has("code")) {
                FileDownloadInfo fileDownloadInfo = gson.fromJson(jsonObject, FileDownloadInfo.class);
                if (fileDownloadInfo != null) {

                    Pattern compile = Pattern.compile("[\\\\/:*?\"<>|]");//这些都是Windows系统不允许的名称

                    if (fileDownloadInfo.name != null) {
                        // Each character from the set becomes a space, so "a/b:c" turns into "a b
                        // c".
                        fileDownloadInfo.name = compile.matcher(fileDownloadInfo.name).replaceAll(" ");//替换为空格;
                    }

                    LogUtils.v("BindingDownloadLog", "PreDownloadRespHandler>>onSuccessPreProcess");
                    this.downloadInfo.downloadUrl = fileDownloadInfo.downloadUrl;
                    this.downloadInfo.downloadID = fileDownloadInfo.downloadID;
                    // downloadedSize takes the server's sourceSize rather than a separate progress
                    // value.
                    this.downloadInfo.downloadedSize = fileDownloadInfo.sourceSize;
                    downloaded = true;
                }
            }
        } catch (Exception e) {
            // Any parse error is logged and swallowed, which leaves downloaded false so no info is
            // attached to the event.
            LogUtils.v("BindingDownloadLog", e);
        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity event) {
        if (downloaded) {
            event.put("BindingDownloadInfo", downloadInfo);
        }
    }

}
