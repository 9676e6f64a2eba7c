/*
 * Keeps a queue of download and install records, loaded from a JSON cache file on first use, and
 * sends them to the server one at a time. The add methods post a message to a handler that builds
 * a record, appends it and triggers a start. A start sends the head record if none is in flight,
 * and sentNextRecord reports the outcome. On success the sent record is removed, the cache file is
 * rewritten and the next record starts. Changes made through messages run in order on the
 * handler's thread.
 */
package com.telnovel.palmplay.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.keeptojosn.RecordInfo;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.util.TimeUtil;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class DownloadInstallRecordTask {
	/**
	 * Message codes for TaskMessageHandler: START sends the head record, FAILED clears the
	 * in-flight record, SUCCESS removes it and moves on, and ADD enqueues a new record.
	 */
	public final static int MSG_START = 0x00;
	public final static int MSG_FAILED = 0x01;
	public final static int MSG_SUCCESS = 0x02;
	public final static int MSG_ADD = 0x03;
	public final static int STATUS_DOWNLOAD_SUCCESS = 0x01;
	public final static int STATUS_DOWNLOAD_CANCEL = 0x02;
	public final static int STATUS_CANCEL = 0x02;
	public final static int STATUS_SUCCESS = 0X01;
	/**
	 * Bundle keys that carry a record from the add methods to the MSG_ADD case. KEY_ID is also the
	 * event key the record response handler uses for the download id.
	 */
	public final static String KEY_ID = "downloadID";
	public final static String KEY_STATUS = "status";
	public final static String KEY_COUNT = "continueDownCount";
	public final static String KEY_IS_OFFLINE = "isOffline";
	public final static String KEY_INSTALL = "isInstall";
	public static final String KEY_ITEM_ID = "key_item_id";
	public static final String KEY_ISMANUALINSTALL = "key_isManualInstall";

	/**
	 * Pending records in arrival order. Index 0 is the next one sent, and it stays in the list
	 * until a success removes it.
	 */
	private List<RecordInfo> records;
	private Handler handler;
	/**
	 * The record whose request is in flight, or null; while it is set, MSG_START does not send a
	 * second request.
	 */
	private RecordInfo currentRecord;
	private static DownloadInstallRecordTask instance;

	private DownloadInstallRecordTask() {
		records = new ArrayList<>();
		// The no-argument Handler binds to the looper of the thread that first calls getInstance,
		// so every message below is handled on that thread.
		handler = new TaskMessageHandler(this);
		final String path = FilePathManager.getCacheBaseUri() + "/downloadInstallRecord.js";
		JsonElement element = FilePathManager.filePathToJson(path);
		// A missing file, or content that is not a JSON array, leaves the queue empty.
		if (element != null) {
			if (element.isJsonArray()) {
				List<RecordInfo> tmpRecords = new Gson().fromJson(element, new TypeToken<List<RecordInfo>>() {
				}.getType());
				if (tmpRecords != null && tmpRecords.size() > 0) {
					records.addAll(tmpRecords);
				}
			}
		}
	}

	/**
	 * Checks again inside the class lock so two racing first callers do not both construct an
	 * instance.
	 */
	public static DownloadInstallRecordTask getInstance() {
		if (instance == null) {
			synchronized (DownloadInstallRecordTask.class) {
				if (instance == null) {
					instance = new DownloadInstallRecordTask();
				}
			}
		}
		return instance;
	}

	public final void addInstallRecordInfo(String packageName) {
		LogUtils.v("TELNOVEL_DEBUG", "addInstallRecordInfo:" + packageName);
		if (packageName != null) {
			FileDownloadInfo info = DownloadManager.getInstance().getDownloadedInfobyPackageName(packageName);
			// Offline downloads use their item id as the download id, so the record is keyed by
			// item id.
			if (info != null && info.isOffline) {
				info.downloadID = info.itemID;
			}
			if (info != null && info.downloadID != null) {
				Message msg = new Message();
				msg.what = MSG_ADD;
				Bundle data = new Bundle();
				data.putString(KEY_ID, info.downloadID);
				data.putParcelable(PageParamInfo.class.getSimpleName(), info.pageParamInfo);
				data.putBoolean(KEY_INSTALL, true);
				data.putInt(KEY_STATUS, 0);
				data.putInt(KEY_COUNT, 0);
				data.putBoolean(KEY_IS_OFFLINE, info.isOffline);
				data.putString(KEY_ITEM_ID, info.itemID);
				data.putBoolean(KEY_ISMANUALINSTALL, DownloadStatusManager.getInstance().isManualInstall(info.packageName));
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Unlike addInstallRecordInfo, this sets no offline, item id or manual-install keys, so
	 * MSG_ADD reads them as false, null and false.
	 */
	public final void addRecordInfo(String downloadID, boolean isInstall, int status, int continueDownCount,
			PageParamInfo pageParamInfo) {
		LogUtils.v("TELNOVEL_DEBUG", "addRecordInfo:" + downloadID);
		if (downloadID != null) {
			Message msg = new Message();
			msg.what = MSG_ADD;
			Bundle data = new Bundle();
			data.putString(KEY_ID, downloadID);
			data.putParcelable(PageParamInfo.class.getSimpleName(), pageParamInfo);
			data.putBoolean(KEY_INSTALL, isInstall);
			data.putInt(KEY_STATUS, status);
			data.putInt(KEY_COUNT, continueDownCount);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	public final RecordInfo getTopRecordInfo() {
		return records.size() > 0 ? records.get(0) : null;
	}

	/**
	 * Writes the whole queue as a JSON array to the same file the constructor reads. An empty
	 * queue deletes the file instead, so a restart begins with no records.
	 */
	public final void recordInfoToCache() {
		final String path = FilePathManager.getCacheBaseUri() + "/downloadInstallRecord.js";
		if (records.size() > 0) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<RecordInfo>>() {
			}.getType();
			String json = gson.toJson(records, type);
			FilePathManager.jsonToFilePath(json, path);
		} else {
			File file = new File(path);
			file.delete();
		}
	}

	public final void removeRecordInfo(RecordInfo info) {
		if (info != null) {
			for (int i = 0; i < records.size(); i++) {
				RecordInfo temp = records.get(i);
				// Matches on download id and install flag, so a download record and an install
				// record with the same id are kept apart; only the first match is removed.
				if (temp != null && temp.downloadID != null && info.downloadID != null
						&& temp.downloadID.equals(info.downloadID) && (temp.isInstall == info.isInstall)) {
					records.remove(i);
					break;
				}
			}
		}
	}

	public final void sentNextRecord(boolean success) {
		if (success) {
			handler.sendEmptyMessage(MSG_SUCCESS);
		} else {
			handler.sendEmptyMessage(MSG_FAILED);
		}
	}

	static final class TaskMessageHandler extends Handler {
		private WeakReference<DownloadInstallRecordTask> taskRef;

		TaskMessageHandler(DownloadInstallRecordTask handler) {
			taskRef = new WeakReference<DownloadInstallRecordTask>(handler);
		}

		@Override
		public final void handleMessage(Message msg) {
			if (taskRef != null) {
				DownloadInstallRecordTask task = taskRef.get();
				if (task != null) {
					switch (msg.what) {
					case MSG_START:
						if (task.currentRecord == null) {
							task.currentRecord = task.getTopRecordInfo();
							if (task.currentRecord != null) {
								// The source is reset from the offline flag on each send, so the
								// response handler chooses between online and offline actions and
								// not the share branch.
								task.currentRecord.productSource = task.currentRecord.isOffline ? RecordInfo.ProductSource.Offline
										.name() : RecordInfo.ProductSource.Online.name();
								NetworkClient.downloadInstallRecordHttpRequest(
										NetworkActions.ACTION_DOWNLOAD_INSTALL_RECORD_TASK, task.currentRecord);
							}
						}
						LogUtils.v("TELNOVEL", "FinishDownloadTask:MSG_SUBMINT");
						break;
					case MSG_FAILED:
						// The failed record stays queued and is sent again on the next start.
						task.currentRecord = null;
						LogUtils.v("TELNOVEL", "FinishDownloadTask:MSG_FAILED");
						break;
					case MSG_SUCCESS:
						if (task.currentRecord != null) {
							// Removing the record before the cache is written keeps a restart from
							// sending it again.
							task.removeRecordInfo(task.currentRecord);
							task.currentRecord = null;
						}
						task.recordInfoToCache();
						// Each success starts the next record, so the queue drains one request at
						// a time.
						task.handler.sendEmptyMessage(MSG_START);
						LogUtils.v("TELNOVEL", "FinishDownloadTask:MSG_SUCCESS");
						break;
					case MSG_ADD:
						Bundle data = msg.getData();
						if (data != null) {
							String downloadID = data.getString(KEY_ID);
							PageParamInfo pageParamInfo = data.getParcelable(PageParamInfo.class.getSimpleName());
							boolean isInstall = data.getBoolean(KEY_INSTALL);
							int status = data.getInt(KEY_STATUS);
							int continueDownCount = data.getInt(KEY_COUNT);
							RecordInfo info = new RecordInfo();
							info.downloadID = downloadID;
							info.pageParamInfo = pageParamInfo;
							info.isInstall = isInstall;
							info.status = status;
							info.continueDownCount = continueDownCount;
							info.isOffline = data.getBoolean(KEY_IS_OFFLINE);
							info.itemId = data.getString(KEY_ITEM_ID);
							info.operateTime = TimeUtil.getCurrentDate();
							info.isManualInstall = data.getBoolean(KEY_ISMANUALINSTALL, false);
							if (downloadID != null) {
								task.records.add(info);
								task.handler.sendEmptyMessage(MSG_START);
							}
						}
						LogUtils.v("TELNOVEL", "FinishDownloadTask:MSG_PUT_ITEM");
						break;
					}
				}
			}

		}

	}
}
