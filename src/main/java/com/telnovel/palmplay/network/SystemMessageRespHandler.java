/*
 * Parses a system message response into SystemMsgInfo and adjusts its message list. The list is
 * filtered against the apps installed on the device, and the result goes to SystemMessageCache.
 * Each message takes the response's zone and falls back to its icon URL when it has no image URL.
 * A message may carry extJson naming apps that must be installed or must not be. Messages that
 * fail those rules are collected and removed after the loop.
 */
package com.telnovel.palmplay.network;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.SystemMessageCache;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.keeptojosn.SystemMsgInfo;
import com.telnovel.palmplay.setting.MsgDataExtJson;
import com.telnovel.palmplay.setting.MsgNodeData;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {

    SystemMsgInfo msgInfo;

    public SystemMessageRespHandler(String systemMessage) {
        super(systemMessage);
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError anError) {

        LogUtils.e(anError);
    }

    @Override
    public void onSuccessPreProcess(JsonObject jsonObject) {
        try {
            Gson gson = new Gson();
            msgInfo = gson.fromJson(jsonObject, SystemMsgInfo.class);
            // Without a list or a zone, no message is adjusted or filtered, yet msgInfo, possibly
            // null, is still passed to addSystemMsg below.
            if (msgInfo != null && msgInfo.msgList != null&&!TextUtils.isEmpty(msgInfo.zone)) {
                List<MsgNodeData> deletedList = new ArrayList<MsgNodeData>();
                for (MsgNodeData data : msgInfo.msgList) {
                    data.zone=msgInfo.zone;
                    if (TextUtils.isEmpty(data.imgUrl)) {
                        data.imgUrl = data.iconUrl;
                    }

                    MsgDataExtJson msgDataExtJson = null;
                    if (data.extJson != null && !data.extJson.isJsonNull()) {
                        msgDataExtJson = gson.fromJson(data.extJson, MsgDataExtJson.class);
                    }

                    //app install
                    if (msgDataExtJson != null && msgDataExtJson.installed != null && msgDataExtJson.installed.size() > 0) {
                        int j = 0;
                        for (; j < msgDataExtJson.installed.size(); j++) {
                            String app = msgDataExtJson.installed.get(j);
                            if (InstalledAppManager.getInstance().getInstalledVersion(app) != null) {
                                break;
                            }
                        }
                        if (j == msgDataExtJson.installed.size()) {
                            deletedList.add(data);
                        }
                    }

                    //app uninstall
                    if (msgDataExtJson != null && msgDataExtJson.uninstalled != null && msgDataExtJson.uninstalled.size() > 0) {
                        // Removes the message as soon as any listed app is installed, and break
                        // stops it being queued twice by this list.
                        for (int i = 0; i < msgDataExtJson.uninstalled.size(); i++) {
                            String app = msgDataExtJson.uninstalled.get(i);
                            if (InstalledAppManager.getInstance().getInstalledVersion(app) != null) {
                                deletedList.add(data);
                                break;
                            }
                        }
                    }
                }

                // Removal waits until after the loop because changing msgList inside the for-each
                // over it would disturb that iteration.
                msgInfo.msgList.removeAll(deletedList);
            }

            SystemMessageCache.getInstance().addSystemMsg(msgInfo);
        }  catch (Exception e) {
            LogUtils.e(e);
            setSuccess(false);
        }
    }

    @Override
    public void putExtraData(EventMainThreadEntity entity) {

    }
}
