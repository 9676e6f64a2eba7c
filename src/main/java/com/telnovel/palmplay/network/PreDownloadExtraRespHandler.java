/*
 * Handles the response to a pre-download info request for one item. A successful body is parsed
 * into PreDownloadInfo, and its FileDownloadInfo is handed to DownloadManager. Depending on the
 * addExisting flag given at construction, it is either added beside existing downloads or set as
 * pre-download info. The item id given at construction is attached to the outgoing entity, so it
 * is present even when the response was refused or could not be parsed.
 */
package com.telnovel.palmplay.network;

import android.text.TextUtils;

import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.model.PreDownloadInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class PreDownloadExtraRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {

    private String itemId;
    private String itemType;
    private boolean addExisting;

    public PreDownloadExtraRespHandler(String Action, String itemId, String itemType, boolean addExisting) {
        super(Action);
        this.itemId = itemId;
        this.itemType = itemType;
        this.addExisting = addExisting;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {
        LogUtils.i(anError);
    }

    @Override
    public void onSuccessPreProcess(JsonObject jsonObject) {
        // A null body makes has() throw, and the catch below turns that into a failure.
        try {
            Gson gson = new Gson();
            // A body with a "code" field is a refusal: nothing reaches DownloadManager and the
            // answer counts as failed, so the download service gives up on the item.
            if (jsonObject.has("code")) {
                setSuccess(false);
            } else {
                PreDownloadInfo result = gson.fromJson(jsonObject, PreDownloadInfo.class);
                // An answer missing itemID or itemType is dropped without touching DownloadManager
                // and without marking the response failed.
                if (result != null && !TextUtils.isEmpty(result.itemID) && !TextUtils.isEmpty(result.itemType)) {
                    FileDownloadInfo fileDownloadInfo = result.getFileDownloadInfo();
                    if (addExisting) {
                        DownloadManager.getInstance().addDownloadingInfoExcludeExist(fileDownloadInfo);
                    } else {
                        DownloadManager.getInstance().setPreDownloadingInfo(fileDownloadInfo);
                    }
                }
            }
        } catch (Exception e) {

                // Parse or download-manager errors are logged and the answer counts as failed.
                LogUtils.e(e.toString() + "");
                setSuccess(false);
            }
    }

    @Override
    public void putExtraData(EventMainThreadEntity entity) {
        entity.put("itemID", itemId);
    }
}
