/*
 * Reports the result of sending one download or install record. A response whose code is the
 * string "0" sets the flag given to the event. On failure the record is turned into a client
 * operation node and queued in the operation statistic cache, and the request is still marked
 * successful. The event carries the flag and the record's download id.
 */
package com.telnovel.palmplay.network;

import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.palmplay.model.keeptojosn.RecordInfo;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class DownloadInstallRecordHttpRespHandler extends BaseParsedEventBusHttpListener<JsonObject> {
    private RecordInfo recordInfo;
    /**
     * Separate from the base success state set through setSuccess; only this field becomes the
     * event's flag.
     */
    private boolean success;

    public DownloadInstallRecordHttpRespHandler(String action, RecordInfo recordItem) {
        super(action);
        this.recordInfo = recordItem;
    }

    @Override
    public boolean enableCallback() {
        return true;
    }

    @Override
    public void onFailurePreProcess(ANError error) {
		setSuccess(true);
		String action;
		String operationResult = null;
		String sender = null;
		// Action and sender depend on source and kind. A shared record gives shareSetup with the
		// sender IMEI as the result. An install gives offlineSetup or onlineSetup, with sender T
		// or F for manual install. Otherwise it is offlineFinish or onlineFinish with the continue
		// count as sender, so a count of 3 becomes "3".
		if(recordInfo.productSource.equals(RecordInfo.ProductSource.Share.name())){
			operationResult = recordInfo.senderIMEI;
			action = "shareSetup";
		} else {
			if(recordInfo.isInstall){
				if(recordInfo.isOffline){
					action = "offlineSetup";
				} else {
					action = "onlineSetup";
				}
				if(recordInfo.isManualInstall){
					sender = "T";
				} else {
					sender = "F";
				}
			} else {
				if (recordInfo.isOffline) {
					action = "offlineFinish";
				} else {
					action = "onlineFinish";
				}
				sender = String.valueOf(recordInfo.continueDownCount);
			}
		}


        ClientOperationRecordNode operationRecordNode = new ClientOperationRecordNode(
				"Download",
				new ClientOperationRecordNode.OperationShareArgs(action, recordInfo.itemId,
						operationResult, recordInfo.downloadID, sender, recordInfo.operateTime, PageConstants.getCurPageStr(recordInfo.pageParamInfo),
            PageConstants.getLastPageStr(recordInfo.pageParamInfo)));
        ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(operationRecordNode);
    }

    @Override
    public void onSuccessPreProcess(JsonObject response) {
        try {
            Gson gson = new Gson();
            // A missing code gives null, and the NullPointerException from equals is caught and
            // turned into false.
            String code = gson.fromJson(response.get("code"), String.class);
            if (code.equals("0")) {
                success = true;
            } else {
                success = false;
            }
        } catch (Exception e) {
            success = false;

        }

    }

    @Override
    public void putExtraData(EventMainThreadEntity evt) {
        evt.put("flag", success);
        evt.put(DownloadInstallRecordTask.KEY_ID, recordInfo.downloadID);
    }

}
