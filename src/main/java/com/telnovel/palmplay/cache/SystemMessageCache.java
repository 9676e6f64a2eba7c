/*
 * Keeps system messages in a singleton that loads them from a JSON file on creation, puts newly
 * fetched batches in front of the stored ones and writes the result back. sendCheckMessageRequest
 * asks for messages using the stored curMsgID and records the time that isNeedRequestMessage and
 * requestSpace measure from. Adding a non-empty batch also sets three SPManager flags that mark
 * new messages as unread on the main and individual center screens.
 */
package com.telnovel.palmplay.cache;

import android.text.TextUtils;

import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.keeptojosn.SystemMsgInfo;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.palmplay.setting.MsgNodeData;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class SystemMessageCache implements LocalCache {
    private SystemMsgInfo systemMsgInfo = null;
    private static SystemMessageCache instance;
    /**
     * In memory only and 0 at start, so on a new instance isNeedRequestMessage returns true and
     * requestSpace returns the current epoch time in milliseconds.
     */
    private long lastRequestTime = 0L;

    public static SystemMessageCache getInstance() {
        if (instance == null) {
            synchronized (SystemMessageCache.class) {
                if (instance == null)
                    instance = new SystemMessageCache();
            }
        }
        return instance;
    }

    private SystemMessageCache() {
        loadFromCache();
    }

    /**
     * A batch with a null list is ignored. New messages go in front of the stored list, and
     * curMsgID takes the batch's value even when the batch is empty. With nothing stored yet, the
     * batch object itself becomes the cache. The file write and unread flags happen only for a
     * non-empty batch, so an empty first batch is kept in memory but not saved.
     */
    public void addSystemMsg(SystemMsgInfo systemMsgTemp) {
        if (systemMsgTemp != null && systemMsgTemp.msgList != null) {
            if (systemMsgInfo != null && systemMsgInfo.msgList != null) {
                systemMsgInfo.msgList.addAll(0, systemMsgTemp.msgList);
                systemMsgInfo.curMsgID = systemMsgTemp.curMsgID;
            } else {
                systemMsgInfo = systemMsgTemp;
            }

            if (systemMsgTemp.msgList != null && systemMsgTemp.msgList.size() > 0) {
                saveToCacheFile();
                SPManager.getInstance().putBoolean("sp.key.is_new_sys_msg", true);
                SPManager.getInstance().putBoolean("sp.key.new_sys_msg.read_on_main", false);
                SPManager.getInstance().putBoolean("sp.key.new_sys_msg.read_on_individual_center", false);
            }
        }
    }

    public SystemMsgInfo getSystemMsg() {
        return systemMsgInfo;
    }

    public boolean isNeedRequestMessage() {
        long currentTime = System.currentTimeMillis();
        // request at most once every 4 hours
        if (currentTime - lastRequestTime < 14400000L) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Milliseconds since the last request was sent; one hour after it this returns 3600000.
     */
    public long requestSpace(){
        long currentTime = System.currentTimeMillis();
        return currentTime - lastRequestTime ;
    }
    @Override
    public String getFileName(Object... args) {
        return "SystemMessageCache";
    }

    @Override
    public void loadFromCache(Object... args) {
        String fileName = getFileName();
        if (fileName != null) {
            try {
                // File content that is not a JSON object throws here; the exception is logged and
                // the previous value, null on first load, is kept.
                JsonObject json = (JsonObject) FilePathManager.fileToJson(fileName);
                if (json != null) {
                    Gson gson = new Gson();
                    systemMsgInfo = gson.fromJson(json, SystemMsgInfo.class);
                    if (systemMsgInfo == null || systemMsgInfo.msgList == null) {
                        return;
                    }
                    // Checked and expanded state is cleared on every loaded node, so selection and
                    // expansion never carry over from the file.
                    for (MsgNodeData md : systemMsgInfo.msgList) {
                        md.setChecked(false);
                        md.setExpanded(false);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    @Override
    public void saveToCache(String data, Object... args) {
        String fileName = getFileName();
        if (fileName != null) {
            FilePathManager.jsonToFile(data, fileName);
        }
    }

    public void saveToCacheFile() {
        if (systemMsgInfo != null) {
            Gson gson = new Gson();
            systemMsgInfo.toString();
            saveToCache(gson.toJson(systemMsgInfo, SystemMsgInfo.class));
        }
    }

    /**
     * A null or empty action falls back to the default system message action. With no stored
     * messages, null is sent as the last message ID.
     */
    public void sendCheckMessageRequest(String action) {
        if (TextUtils.isEmpty(action)) {
            action = NetworkActions.ACTION_SYS_MESSAGE;
        }
        lastRequestTime = System.currentTimeMillis();
        String lastMsgID = systemMsgInfo != null ? systemMsgInfo.curMsgID : null;
        NetworkClient.systemMessageHttpRequest(action, lastMsgID);
    }

    /**
     * Rewrites the cache file through the singleton when a node is given and a message list
     * exists; the node itself is not changed here.
     */
    public void setRead(boolean isOn, MsgNodeData data) {
        if (data != null) {
            SystemMsgInfo systemMsgInfo = SystemMessageCache.getInstance().getSystemMsg();
            if (systemMsgInfo != null && systemMsgInfo.msgList != null) {
                // save cache to disk file
                SystemMessageCache.getInstance().saveToCacheFile();
            }
        }


    }

}
