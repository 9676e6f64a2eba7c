/*
 * Keeps two in-memory queues of download records, one for transfers still in progress and one for
 * finished items, and mirrors each change in the matching table of FileDownloaderDBManager. The
 * constructor loads both tables, drops in-progress rows whose item ID is already finished, then
 * seeds DownloadStatusManager so observers see the loaded states. Requests to start, resume,
 * cancel or fetch binding pre-info are posted as messages to DownloadHandler's handler instead of
 * running inline. currDownloadInfo marks the record whose transfer is in flight, and the progress,
 * pause and failure callbacks act on it only when its item ID matches. Finished records move
 * through addDownloadedaddInfo to the head of the finished list, and onActiveSuccessed renames the
 * temp file and post-processes it.
 */
package com.telnovel.palmplay.download;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.telnovel.install.ApkInstallUtils;
import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.cache.ConsumptionRecordCache;
import com.telnovel.palmplay.cache.DetailCache;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.db.FileDownloaderDBManager;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.AppInfo;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadExtraInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.AsyncHttpRequestUtils;
import com.telnovel.palmplay.network.DownloadInstallRecordTask;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.BindingDownloadExtraUtil;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.DownloadDecorator;
import com.telnovel.util.EncryptionProgramVer6_4_3;
import com.telnovel.util.PhoneDeviceInfo;
import com.telnovel.util.log.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManager {

	/**
	 * volatile so the double-checked lock in getInstance never hands out a reference to a
	 * half-built object.
	 */
	private static volatile DownloadManager instance;
	/**
	 * Insertion order matters: new records are appended, and getTopDownloadingInfo returns the
	 * first eligible one.
	 */
	private List<FileDownloadInfo> downloadingList;
	/**
	 * Newest first, because addDownloadedaddInfo inserts at index 0, so package lookups find the
	 * latest finished record.
	 */
	private List<FileDownloadInfo> downloadedList;
	Context context;
	private FileDownloaderDBManager dbManager;
	/**
	 * Width of the window used by checkIsRepeatDownloadHttp; a request for the same item within
	 * 20000 ms of the last connect stamp counts as a repeat.
	 */
	private static int repeatRequestWindowMs = 20000; // 允许重复请求的时间窗口（毫秒）
	/**
	 * Set together with connectingServiceTime by setDownloadingIDConnetingService; null means no
	 * connection is being tracked.
	 */
	private String connectingServiceId = null;
	/**
	 * Cleared after a pause or failure of the current item, so the next MSG_START finds it empty.
	 */
	FileDownloadInfo currDownloadInfo;
	final Object requestTag = new Object();
	private long connectingServiceTime;

	private DownloadManager(Context context) {
		this.context = context;
		downloadedList = new ArrayList<FileDownloadInfo>();

		// Both lists are then replaced by the database contents, so the state after construction
		// is whatever the tables held.
		dbManager = new FileDownloaderDBManager(DownloadManager.this.context);
		
		downloadedList = dbManager.queryAllDowloaded();
		downloadingList = dbManager.queryAllDowloading();
		
		// Runs before init so that no item ID is fed into the status map from both lists.
		removeDuplicateDownloading();
		
		init();
		
	}
	
	/**
	 * Returns false and changes nothing when the record lacks a name or item ID. Otherwise the
	 * record is flagged active with status 4 before the rename is tried, so those fields stay set
	 * even when renameTo returns false; the caller only learns of a failed rename from the return
	 * value.
	 */
	static boolean moveTempFileToDownloaded(FileDownloadInfo willMapActiveInfo) {
		boolean renameToResult = false;
		if (willMapActiveInfo == null || willMapActiveInfo.name == null || willMapActiveInfo.itemID == null) {
			return false;
		}
		// downloading -> downloaded: move to downloaded and rename
		willMapActiveInfo.isActived = true;
		willMapActiveInfo.downloadStatus = 4;
		// rename file to normal from temp
		String downloadingTempFilePath = FilePathManager.getDownloadingTempFilePath(willMapActiveInfo);
		File downloadingTempFile = new File(downloadingTempFilePath);

		String downloadedFilePath = FilePathManager.getDownloadedFilePath(willMapActiveInfo);
		renameToResult = downloadingTempFile.renameTo(new File(downloadedFilePath));
		LogUtils.w("moveFileAfterActive", "renameTo result="+renameToResult);
		
		// Rescans the finished-files directory so the renamed file is picked up by the media
		// index.
		CommonUtils.scanDownloadedFileDir(FilePathManager.getDownloadedDirPath());
		return renameToResult;
	}
	
	/**
	 * Nested scan by item ID: with in-progress records A and B and a finished record B, only B is
	 * collected. Matches are gathered in deleteList first because removing from downloadingList
	 * inside the for-each loop would throw ConcurrentModificationException.
	 */
	private void removeDuplicateDownloading() {
		if (downloadingList != null && downloadedList != null) {
			List<FileDownloadInfo>deleteList = new ArrayList<FileDownloadInfo>();
			for (FileDownloadInfo downloadingInfo : downloadingList) {
				for (FileDownloadInfo downloadedInfo : downloadedList) {
					if (downloadingInfo.itemID.equals(downloadedInfo.itemID)) {
						deleteList.add(downloadingInfo);
						break;
					}
				}
			}
			if (deleteList.size() > 0) {
				for (FileDownloadInfo info : deleteList) {
					// Each duplicate's row is deleted from the in-progress table so it does not
					// come back on the next load.
					dbManager.deleteDowloadingByItemId(info.itemID);
				}
				downloadingList.removeAll(deleteList);
			}
		}
	}
	
	/**
	 * @param willMapActiveInfo 下载完成待激活的信息
	 */
	public void onActiveSuccessed(FileDownloadInfo willMapActiveInfo) {
		
		// Order matters: the temp file is renamed first because processDownloadedFile reads the
		// finished path, and the finished table is updated only after processing. A coin value
		// above zero adds a consumption record.
		if (willMapActiveInfo == null || willMapActiveInfo.name == null || willMapActiveInfo.itemID == null) {
			return;
		}

		moveTempFileToDownloaded(willMapActiveInfo);
		
		boolean isPalmSlientinstall  = processDownloadedFile(willMapActiveInfo);

		// 更新 数据库downloaded表对应 xml record info
		updateDownloadedInfotoDB(willMapActiveInfo);

		if (willMapActiveInfo.getCoin(false) > 0) {
			ConsumptionRecordCache.getInstance().addConsumptionRecord(willMapActiveInfo.itemID);
		}
		
		// 未静默安装时直接激活
		if (!isPalmSlientinstall) {
			DownloadStatusManager.getInstance().updateStatus(willMapActiveInfo, 4);
			DownloadStatusManager.getInstance().onActivated(willMapActiveInfo);
		}
	}

	/**
	 * Encryption or silent install
	 * 
	 * @param info
	 * @return 应用静默安装的结果,其它类型返回false
	 */
	static boolean processDownloadedFile(FileDownloadInfo info) {
		
		// Stays false except in the app branch, so encrypted or untouched types always report no
		// silent install.
		boolean isPalmSlientinstall = false;
		
		if (info == null || info.name == null || info.itemID == null) {
			return isPalmSlientinstall;
		}

		String filePath = FilePathManager.getDownloadedFilePath(info);
		File activeFile = new File(filePath);

		// Type 3 is encrypted in place using its type and coin, types 11 and 2 are left alone, and
		// app types go to installSilently; any other type falls through to the rescan only.
		if (info.type == 3) {

			EncryptionProgramVer6_4_3.encryption(activeFile, info.type, info.coin);

		} else if (info.type == 11 || info.type == 2) {// 这些类型不需要处理

		} else if (DetailType.isApp(info.type)) { // 应用处理

			isPalmSlientinstall = ApkInstallUtils.installSilently(filePath, info.packageName);
		}

		// 更新缓存媒体库文件
		CommonUtils.scanDownloadedFileDir(FilePathManager.getDownloadedDirPath());
			
		return isPalmSlientinstall;

	}

	/**
	 * The first call builds the instance from the application context and then starts
	 * DownloadService; later calls return the stored instance without locking.
	 */
	public static DownloadManager getInstance() {

		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {

					Application pp = PalmplayApplication.getAppInstance();
					instance = newInstance(pp);
					Application appInstance = PalmplayApplication.getAppInstance();
					appInstance.startService(new Intent(pp, DownloadService.class));

				}
			}
		}
		return instance;
	}
	
	/**
	 * Replaces the stored instance on every call and, unlike getInstance, does not start
	 * DownloadService. It locks on the class, the same lock getInstance holds, so the nested call
	 * there re-enters it.
	 */
	public static synchronized DownloadManager newInstance(Context context) {
		instance = new DownloadManager(context);
		return instance;
	}

	/**
	 * Copies the update entry into a CommonInfo with cus_detailType 6 and page "Update", attaches
	 * the md5 to a new extra-info object, and queues it through addDownloadingInfo, which checks
	 * neither for an existing record nor for an installed version.
	 */
	public static void updateNewVersion(ClientVersion.UpdateItem info, PageParamInfo pageParam) {
		CommonInfo commonInfo = new CommonInfo();
		commonInfo.itemID = info.itemID;
		commonInfo.observerStatus = 0;
		commonInfo.cus_detailType = 6;
		commonInfo.iconUrl = info.iconUrl;
		commonInfo.name = info.name;
		commonInfo.size = info.size;
		commonInfo.packageName = info.packageName;
		commonInfo.version = info.version;
		commonInfo.versionName = info.versionName;
		commonInfo.iconUrl = info.iconUrl;

		FileDownloadInfo fileDownloadInfo = new FileDownloadInfo(commonInfo);
		fileDownloadInfo.fromPage = "Update";
		fileDownloadInfo.downloadUrl = info.downloadUrl;
		fileDownloadInfo.pageParamInfo = pageParam;
		fileDownloadInfo.md5 = info.md5;
		fileDownloadInfo.extraInfo = new FileDownloadExtraInfo("T", info.md5);
		getInstance().addDownloadingInfo(fileDownloadInfo);
	}

	/**
	 * 网络错误时停止下载，更新状态
	 */
	protected final void pauseAllOnNetworkError() {
		LogUtils.v("TELNOVEL", "onDownloadingNetweorkError");

		// Works on a snapshot because the callbacks may edit downloadingList. The snapshot also
		// holds finished type-9 records with status 4 or 7, so those are marked too unless their
		// status is 3 or 12. Each marked record gets isWifiLostPause, which
		// networkConnectedStartdownload later uses to decide what to resume.
		List<FileDownloadInfo> copyDownloadingList = getShadowDownloadingInfoList();
		for (FileDownloadInfo info : copyDownloadingList) {
			if (3 != info.downloadStatus && 12 != info.downloadStatus) {
				info.isWifiLostPause = true;
				info.downloadStatus = FileDownloadInfo.STATUS_NETWORK_ERROR;
				info.continueDownCount ++;
				DownloadStatusManager.getInstance().onDownloadNetworkError(info);
			}
		}
		// 取消当前请求
		if (currDownloadInfo != null) {
			// The cancel is keyed to the context, not to one record, so it stops whatever request
			// is running under it.
			AsyncHttpRequestUtils.cancel(context);
		}
	}

	/**
	 * 更新进度
	 * 
	 * @param downloadedSize
	 * @param sourceSize
	 * @param progressRate
	 */
	protected final void updateProgress(long downloadedSize, long sourceSize, int progressRate) {
		// Without a current record, progress from a stale request is ignored.
		if (currDownloadInfo == null)
			return;

		currDownloadInfo.downloadedSize = downloadedSize;
		
		if (sourceSize > 0) {
			// The database is written only the first time a positive total size arrives: with
			// sourceSize 0 stored and callbacks of 5000 then 5000, one write occurs; later
			// progress lives only in memory.
			if (currDownloadInfo.sourceSize <= 0 && sourceSize > 0) {
				currDownloadInfo.sourceSize = sourceSize;
				// 更新一次downloading DB
				updateDownloadingInfo(currDownloadInfo);
			}
		}

		DownloadStatusManager.getInstance().onDownloadProgressUpdate(currDownloadInfo, downloadedSize, sourceSize, progressRate);
	}

	/**
	 * 停止下载
	 * 
	 * @param itemID
	 */
	protected final void pauseDownloadingItem(String itemID) {

		if (itemID == null)
			return;

		// 是否为当前正在下载的任务
		if (currDownloadInfo != null && currDownloadInfo.itemID.equals(itemID)) {
			AsyncHttpRequestUtils.cancel(context);
			currDownloadInfo.downloadStatus = FileDownloadInfo.STATUS_PAUSE;
			currDownloadInfo.continueDownCount ++;
			updateDownloadingInfo(currDownloadInfo);
			// 更新全局状态
			DownloadStatusManager.getInstance().onDownloadPause(currDownloadInfo);
			currDownloadInfo = null;
		} else {
			// 暂停非当前下载项
			FileDownloadInfo info = getDownloadingInfo(itemID);
			if (info != null) {
				info.downloadStatus = FileDownloadInfo.STATUS_PAUSE;
				info.continueDownCount ++;
				updateDownloadingInfo(info);
				// 更新全局状态
				DownloadStatusManager.getInstance().onDownloadPause(info);

			}
		}

		// Sent even when no record matched, so the queue always gets a chance to start its next
		// item.
		DownloadHandler.getInstance().getHandler().sendEmptyMessage(DownloadService.MSG_START);
	}

	/**
	 * 当前下载项失败：重试，或暂停（abort时同时删除临时文件）
	 * 
	 * @param itemID
	 * @param abort
	 */
	protected final void onDownloadFailed(String itemID, boolean abort) {

		// Failures of anything but the current record are ignored.
		if (currDownloadInfo == null || !currDownloadInfo.itemID.equals(itemID))
			return;

		if (PhoneDeviceInfo.netWorkIsConnected()) {
			currDownloadInfo.retryTimes ++;
			// A plain failure is retried once: retryTimes goes 0 to 1 and the item is re-queued.
			// On the second failure, or at once when abort is set, it is paused with
			// isWifiLostPause set, so a later network reconnect puts it back to waiting.
			if (abort || currDownloadInfo.retryTimes >= 2) {
				currDownloadInfo.downloadStatus = FileDownloadInfo.STATUS_PAUSE;
				currDownloadInfo.isWifiLostPause = true;
				DownloadStatusManager.getInstance().onDownloadPause(currDownloadInfo);
				if (abort) {
					// Removing the temp file on abort means the next attempt starts from zero
					// bytes.
					File file = new File(FilePathManager.getDownloadingTempFilePath(currDownloadInfo));
					if (file.exists()) {
						file.delete();
					}
				}
			}
			// Pending start messages are dropped first so that only one delayed start, 1000 ms
			// later, remains.
			DownloadHandler.getInstance().getHandler().removeMessages(DownloadService.MSG_START);
			DownloadHandler.getInstance().getHandler().sendEmptyMessageDelayed(DownloadService.MSG_START, 1000L);
		} else {
			pauseAllOnNetworkError();
		}
		// Cleared on both paths, so the next start message is free to pick a record.
		currDownloadInfo = null;
	}

	/**
	 * 取消下载
	 * 
	 * @param itemID
	 */
	public void cancelDownload(String itemID) {

		if (itemID == null)
			return;

		// Removal happens when the handler processes MSG_CANCEL, not during this call.
		Message msg = new Message();
		msg.obj = itemID;
		msg.what = DownloadService.MSG_CANCEL;
		DownloadHandler.getInstance().getHandler().sendMessage(msg);
	}

	/**
	 * 暂停所有下载
	 */
	public void pauseAllDownload() {

		// Changes status in memory only: no database write, no observer callback and no request
		// cancel. Records with status 3 keep their status.
		List<FileDownloadInfo> copyDownloadingList = getShadowDownloadingInfoList();
		for (FileDownloadInfo info : copyDownloadingList) {
			if (3 != info.downloadStatus) {
				info.downloadStatus = FileDownloadInfo.STATUS_PAUSE;
			}
		}
	}

	/**
	 * 暂停下载
	 * 
	 * @param itemID
	 */
	public void pauseDownload(String itemID) {

		if (itemID == null)
			return;

		// The null check is repeated inside pauseDownloadingItem, which does the work.
		pauseDownloadingItem(itemID);

	}

	/**
	 * 继续下载 发送消息,避免异步线程同步
	 * 
	 * @param itemID
	 */
	public void resumeDownload(String itemID) {

		if (itemID == null)
			return;

		// Posting the item ID to the handler keeps the resume on the handler's thread instead of
		// the caller's.
		Message msg = new Message();
		msg.obj = itemID;
		msg.what = DownloadService.MSG_RESUME;
		DownloadHandler.getInstance().getHandler().sendMessage(msg);
	}

	/**
	 * 开始新的下载
	 * 
	 * @param info
	 *            apk或file
	 */
	public void addDownloadingInfo(FileDownloadInfo info) {
		
		LogUtils.v("TELNOVEL", "addDownloadingInfo");
		// No duplicate check is made here; addDownloadingInfoExcludeExist is the variant that
		// rejects known items.
		if (info == null || info.itemID == null) {
			return;
		}

		// Appended to the tail, so the record waits behind older ones for getTopDownloadingInfo.
		downloadingList.add(info);
		dbManager.addDowloading(info);

		String filePath = FilePathManager.getDownloadingTempFilePath(info);
		File file = new File(filePath);
		// Any leftover temp file is deleted so the new transfer cannot append to stale bytes.
		if (file.exists() || file.isFile()) {
			file.delete();
		}

		// Status 1 is published before the start message is sent, so observers see the queued
		// state before the transfer begins.
		DownloadStatusManager.getInstance().updateStatus(info, 1);
		DownloadHandler.getInstance().getHandler().sendEmptyMessage(DownloadService.MSG_START);

		DownloadStatusManager.getInstance().onDownloadStart(info);

	}


	public void networkConnectedStartdownload() {
		// Uses the snapshot, so finished type-9 records with status 4 or 7 are also visited and
		// get their flag cleared.
		List<FileDownloadInfo> copyDownloadingList = getShadowDownloadingInfoList();

		for (FileDownloadInfo info : copyDownloadingList) {
			// 因网络断开暂停的任务变回等待状态
			if (info.isWifiLostPause) {
				if (info.downloadStatus == FileDownloadInfo.STATUS_PAUSE || info.downloadStatus == FileDownloadInfo.STATUS_NETWORK_ERROR) {
					DownloadStatusManager.getInstance().onDownloadResume(info);
				}
				info.downloadStatus = FileDownloadInfo.STATUS_WAIT;
			}

			info.isWifiLostPause = false;

		}
		DownloadHandler.getInstance().getHandler().sendEmptyMessage(DownloadService.MSG_START);
		
	}

	public void networkLostPausedownload() {
		// On the main thread the pause runs at once; from any other thread it is posted as
		// MSG_APP_NETWORK_ERROR to the handler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			pauseAllOnNetworkError();
		} else {
			DownloadHandler.getInstance().getHandler().sendEmptyMessage(DownloadService.MSG_APP_NETWORK_ERROR);
		}
	}

	/**
	 * 移动已下载的数据从download到downloaded
	 */
	public void moveDownloadingToDownloaded(String itemID) {

		if (itemID == null)
			return;

		// Does nothing when the item is not in the in-progress list.
		FileDownloadInfo info = getDownloadingInfo(itemID);
		if (info != null) {
			addDownloadedaddInfo(info);
		}
	}

	/**
	 * 移动正在下载的项到已下载列表头部
	 * 
	 * @param info
	 */
	public void addDownloadedaddInfo(FileDownloadInfo info) {

		// Moves the record by reference: it is stamped with the current millisecond time as a
		// string, taken out of the in-progress list, and deleted from both tables. Deleting its
		// finished row first means addDowloaded cannot leave two rows for one item ID.
		if (info == null) {
			return;
		}

		info.downloadedTime  = String.valueOf(System.currentTimeMillis());
		downloadingList.remove(info);
		
		dbManager.deleteDowloadingByItemId(info.itemID);
		dbManager.deleteDowloadedByItemId(info.itemID);
		
		//如果这个packageName已经在downloaded列表则删掉老的
		if (DetailType.isApp(info.type)) {
			// For apps, one older finished record per package is replaced. If item A finished for
			// a package and now item B finishes, A's row is deleted and A leaves the list. If the
			// IDs match, the row is already gone and only the list entry is removed.
			FileDownloadInfo downloadedInfo = getDownloadedInfobyPackageName(info.packageName);
			if (downloadedInfo != null && downloadedInfo.itemID != null && !downloadedInfo.itemID.equals(info.itemID)) {
				dbManager.deleteDowloadedByItemId(downloadedInfo.itemID);
			}
			if (downloadedInfo!=null) {
				downloadedList.remove(downloadedInfo);
			}
		}
		// Inserted at the head, which keeps the finished list newest first.
		downloadedList.add(0, info);
		dbManager.addDowloaded(info);
		
		// Republishes whatever status the record already carries; it is not forced to a finished
		// value here.
		DownloadStatusManager.getInstance().updateStatus(info, info.downloadStatus);
		
	}

	public void updateDownloadingInfo(FileDownloadInfo info) {
		if (info != null && info.itemID != null) {
			dbManager.updateDowloading(info);
		}
	}

	public void updateDownloadedInfotoDB(FileDownloadInfo info) {
		if (info != null && info.itemID != null) {
			dbManager.updateDowloaded(info);
		}
	}

	/**
	 * Swaps in the new object at the same index, keeping list order; only the first match is
	 * replaced. Nothing happens if the ID is absent, and the database is not touched.
	 */
	public void updateDownloadedInfoToList(FileDownloadInfo info) {
		if (info != null && info.itemID != null && downloadedList != null) {
			for (int i = 0; i < downloadedList.size(); i++) {
				FileDownloadInfo fdi = downloadedList.get(i);
				if (fdi != null && fdi.itemID != null && fdi.itemID.equals(info.itemID)) {
					downloadedList.remove(i);
					downloadedList.add(i, info);
					return;
				}

			}
		}

	}

	public void removeDownloadingInfo(String itemID) {

		if (itemID == null)
			return;

		// Does not touch currDownloadInfo or a running request; checkDownloadingFileExist posts
		// cancelDownload right after calling this.
		FileDownloadInfo infoByItemID = getDownloadingInfo(itemID);
		if (infoByItemID != null) {

			// 删除文件
			String filePath = FilePathManager.getDownloadingTempFilePath(infoByItemID);
			File file = new File(filePath);
			file.delete();

			removeByItemID(downloadingList, infoByItemID.itemID);
			dbManager.deleteDowloadingByItemId(infoByItemID.itemID);
			
			// Reports a record for the dropped item with its download ID, the flag false, the
			// value 2, its continue count and its page info.
			DownloadInstallRecordTask.getInstance().addRecordInfo(infoByItemID.downloadID, false,
					2, infoByItemID.continueDownCount, infoByItemID.pageParamInfo);

		}
	}

	/**
	 * 只删除数据库信息,同时App全局状态设为未下载
	 * 
	 * @param itemID
	 */
	public void removeDownloadedDBInfo(String itemID) {

		// Keeps the file on disk; only the list entry and the row go. removeByItemID already
		// publishes status 0, so the status is set twice before onDownloadDelete.
		if (itemID == null) {
			return;
		}

		FileDownloadInfo infoByItemID = getInfoByItemID(downloadedList, itemID);

		if (infoByItemID != null) {

			// 删除downloaded 数据表
			removeByItemID(downloadedList, infoByItemID.itemID);
			dbManager.deleteDowloadedByItemId(infoByItemID.itemID);

			// 刷新观察者
			DownloadStatusManager.getInstance().updateStatus(infoByItemID, 0);
			
			DownloadStatusManager.getInstance().onDownloadDelete(infoByItemID);

		}
	}

	public void removeDownloadedInfo(String itemID) {

		if (itemID == null)
			return;

		// Same as removeDownloadedDBInfo but also deletes the file and rescans the directory; a
		// file that is already missing just makes delete return false.
		FileDownloadInfo infoByItemID = getInfoByItemID(downloadedList, itemID);

		if (infoByItemID != null) {

			// 删除文件
			String filePath = FilePathManager.getDownloadedFilePath(infoByItemID);
			File file = new File(filePath);
			file.delete();

			// 删除downloaded 数据表
			removeByItemID(downloadedList, infoByItemID.itemID);
			dbManager.deleteDowloadedByItemId(infoByItemID.itemID);

			// 刷新观察者
			DownloadStatusManager.getInstance().updateStatus(infoByItemID, 0);
			DownloadStatusManager.getInstance().onDownloadDelete(infoByItemID);

			CommonUtils.scanDownloadedFileDir(FilePathManager.getDownloadedDirPath());// 扫描媒体文件

		}
	}
	
	public void removeDownloadedWithPackageName(String packageName) {

		// Removes only the first finished record for the package.
		if(!TextUtils.isEmpty(packageName)) {
			FileDownloadInfo infoByItemID = getDownloadedInfobyPackageName(packageName);
			if(infoByItemID != null)
			removeDownloadedInfo(infoByItemID.itemID);
		}

	}

	/**
	 * 人为删除后重新下载
	 * 
	 * @param info
	 */
	public void reDownloadWhenDeleted(FileDownloadInfo info) {

		// The record is reset to STATUS_NONE with zero bytes and re-queued through
		// addDownloadingInfo, which also deletes any old temp file.
		if (info == null)
			return;

		// 从downloadedList删除
		removeByItemID(downloadedList, info.itemID);
		dbManager.deleteDowloadedByItemId(info.itemID);
		info.downloadStatus = FileDownloadInfo.STATUS_NONE;
		info.downloadedSize = 0;
		info.isDeletedTag = 0;
		getInstance().addDownloadingInfo(info);
	}

	/**
	 * 从List中按 itemID删除
	 * 
	 * @param list
	 * @param itemID
	 */
	public void removeByItemID(List<FileDownloadInfo> list, String itemID) {

		// Removes only the first match and publishes status 0 for it; a second entry with the same
		// ID stays.
		if (itemID == null || list == null || list.size() <= 0)
			return;

		for (int i = 0; i < list.size(); i++) {
			FileDownloadInfo info = list.get(i);
			if (info != null && info.itemID != null && itemID.equals(info.itemID)) {
				list.remove(i);

				DownloadStatusManager.getInstance().updateStatus(info, 0);
				break;
			}
		}

	}

	/**
	 * 按packageName查找已下载列表的item
	 * 
	 * @param packageName
	 * @return itemID
	 */
	public String getDownloadedItemIDbyPackageName(String packageName) {

		// Returns the first match, which is the most recently finished one because of the list
		// order.
		if ((packageName == null || downloadedList == null || downloadedList.size() <= 0)) {
			return null;
		}

		for (FileDownloadInfo info : downloadedList) {
			if (packageName.equals(info.packageName)) {
				return info.itemID;
			}
		}
		return null;
	}

	/**
	 * 按packageName查找已下载列表的item
	 * 
	 * @param packageName
	 * @return FileDownloadInfo
	 */
	public FileDownloadInfo getDownloadedInfobyPackageName(String packageName) {

		// Entries with an empty package name never match.
		if ((packageName == null || downloadedList == null || downloadedList.size() <= 0)) {
			return null;
		}

		for (FileDownloadInfo info : downloadedList) {
			if (!TextUtils.isEmpty(info.packageName) && info.packageName.equals(packageName)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 按packageName查找下载中列表的item
	 * 
	 * @param packageName
	 * @return FileDownloadInfo
	 */

	public FileDownloadInfo getDownloadingInfobyPackageName(String packageName) {

		if ((packageName == null || downloadingList == null || downloadingList.size() <= 0)) {
			return null;
		}

		for (FileDownloadInfo info : downloadingList) {
			if (!TextUtils.isEmpty(info.packageName) && info.packageName.equals(packageName)) {
				return info;
			}
		}
		return null;
	}

	public FileDownloadInfo getDownloadedInfo(String itemID) {
		return getInfoByItemID(downloadedList, itemID);

	}

	/**
	 * Returns the live object, not a copy, so changes made by callers show up in the queue.
	 */
	public FileDownloadInfo getDownloadingInfo(String itemID) {
		return getInfoByItemID(downloadingList, itemID);

	}

	/**
	 * Linear scan that returns the first record with the ID, or null for a null ID or an empty
	 * list.
	 */
	public FileDownloadInfo getInfoByItemID(List<FileDownloadInfo> list, String itemID) {
		if (itemID == null || list == null || list.size() <= 0) {
			return null;
		}

		for (int i = 0; i < list.size(); i++) {
			FileDownloadInfo info = list.get(i);
			if (info.itemID != null && itemID.equals(info.itemID)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 复制一份全局观察者队列,存放下载中与待下载的
	 * 
	 * @return
	 */
	public List<FileDownloadInfo> getShadowDownloadingInfoList() {
		// A new list on each call lets callers loop while the real list changes. The elements are
		// the same objects, so field writes reach the real records. Finished type-9 records with
		// status 4 or 7 are added after the in-progress ones.
		List<FileDownloadInfo> copyDownloadingList = new ArrayList<FileDownloadInfo>();
		if (downloadingList != null) {
			copyDownloadingList.addAll(downloadingList);
		}

		// 没有解压完成的GameGrp
		List<FileDownloadInfo> downloadedGRListSG = getShadowDownloadedInfoListWithType(9);
		for (FileDownloadInfo info : downloadedGRListSG) {
			if (isGrpCanUncompress(info)) {
				copyDownloadingList.add(info);
			}
		}

		return copyDownloadingList;
	}

	/**
	 * 复制一份全局观察者队列,仅存放下载中与待下载的数量
	 * 
	 * @return
	 */
	public int getShadowDownloadingInfoListSize() {
		// Builds the whole snapshot just to count it, so the count includes those finished type-9
		// records.
		return getShadowDownloadingInfoList().size();
	}

	/**
	 * 返回第一个正在下载或者等待的下载
	 * 
	 * @return null no pending and no downloading item
	 */
	public FileDownloadInfo getTopDownloadingInfo() {

		// Scans the live list in insertion order and returns the first record with STATUS_NONE or
		// a status FileDownloadInfo.isDownloading accepts.
		for (int i = 0; i < downloadingList.size(); i++) {
			FileDownloadInfo info = downloadingList.get(i);
			if (info != null && (info.downloadStatus == FileDownloadInfo.STATUS_NONE || FileDownloadInfo.isDownloading(info.downloadStatus))) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 递增下载量
	 */
	public void incDownloadCount(String itemID) {
		// Only affects an app detail that is already in DetailCache.
		AppInfo app = DetailCache.getInstance().getAppDetail(itemID);
		if (app != null) {
			app.incDownloadCount();
		}
	}

	public List<FileDownloadInfo> getDownloadingListWithType(int detailType) {

		List<FileDownloadInfo> listDownloading = new ArrayList<FileDownloadInfo>();

		if (downloadingList != null) {
			// 返回应用类
			if (DetailType.isApp(detailType)) {
				for (FileDownloadInfo info : downloadingList) {
					if (DetailType.isApp(info.type)) {
						listDownloading.add(info);
					}
				}
				// 其它按类型判断
			} else {
				for (FileDownloadInfo info : downloadingList) {
					if (detailType == info.type) {
						listDownloading.add(info);
					}
				}
			}
		}
		return listDownloading;
	}

	public List<FileDownloadInfo> getShadowDownloadedInfoList() {

		List<FileDownloadInfo> copyDownloadedList = new ArrayList<FileDownloadInfo>();

		if (downloadedList != null) {
			copyDownloadedList.addAll(downloadedList);
		}
		return copyDownloadedList;
	}

	public List<FileDownloadInfo> getShadowDownloadedInfoListWithType(int detailType) {

		List<FileDownloadInfo> listDownloaded = new ArrayList<FileDownloadInfo>();

		if (downloadedList != null) {
			// 如果是app类
			if (DetailType.isApp(detailType)) {

				for (FileDownloadInfo info : downloadedList) {
					if (DetailType.isApp(info.type)) {
						listDownloaded.add(info);
					}
				}
				
			} else {

				for (FileDownloadInfo info : downloadedList) {
					if (detailType == info.type) {
						listDownloaded.add(info);
					}
				}
			}
		}

		return listDownloaded;
	}

	/**
	 * Grp下载是否可以进行解压缩
	 * 
	 * @param info
	 * @return 是则返回true
	 */
	public boolean isGrpCanUncompress(FileDownloadInfo info) {
		// True only for status 4 or 7.
		return 4 == info.downloadStatus || 7 == info.downloadStatus;
	}

	public void init() {
		// A record whose temp file exists gets downloadedSize set to the file's length, so
		// progress resumes from what is on disk; without a file the stored size stays.
		if (downloadingList != null) {
			for (FileDownloadInfo info : downloadingList) {
				String filePath = FilePathManager.getDownloadingTempFilePath(info);
				File file = new File(filePath);
				if (file.exists() && file.isFile()) {
					info.downloadedSize = file.length();
				}
			}
		}

		// Finished records are seeded with status 4 and in-progress ones with 1.
		DownloadStatusManager.getInstance().initDownloadStatusMap(downloadedList, 4, true);
		DownloadStatusManager.getInstance().initDownloadStatusMap(downloadingList, 1, false);

	}

	/**
	 * Every call stamps the current time, even when clearing with null.
	 */
	public void setDownloadingIDConnetingService(String id) {
		connectingServiceId = id;
		connectingServiceTime = System.currentTimeMillis();
	}

	public void setDownloadingIDConnetingServiceOnHttpFinished(String id) {

		if (id == null || connectingServiceId == null) {
			return;
		}

		// Clears only when the finished request is the tracked one, so an older request ending
		// cannot wipe out a newer one.
		if (id.equals(connectingServiceId)) {
			setDownloadingIDConnetingService(null);
		}
	}

	public String getDownloadingIDConnetingService() {
		return connectingServiceId;
	}

	public boolean checkIsRepeatDownloadHttp() {

		// True only when the current record's ID matches the tracked ID and the stamp is recent:
		// set at time t, a check at t+15000 returns true and one at t+25000 returns false.
		if (currDownloadInfo != null && currDownloadInfo.itemID != null && getDownloadingIDConnetingService() != null
				&& currDownloadInfo.itemID.equals(getDownloadingIDConnetingService())) {
			LogUtils.e("devuser", "downloading item -----------" + getDownloadingIDConnetingService() + " equals " + currDownloadInfo.itemID);
			if (System.currentTimeMillis() - connectingServiceTime <= repeatRequestWindowMs)
				return true;
		} else {
			LogUtils.e("devuser", "downloading item -----------" + getDownloadingIDConnetingService() + "  %%%% equals  "
					+ (currDownloadInfo != null ? currDownloadInfo.itemID : null));
		}

		return false;
	}

	public FileDownloadInfo getCurrFileDownloadInfo() {
		return currDownloadInfo;
	}
	
	public boolean isExistWifiLostPause() {
		if (downloadingList == null || downloadingList.size() <= 0) {
			return false;
		}
		
		// Looks at the live in-progress list only, not at the finished extras the snapshot would
		// add.
		for (FileDownloadInfo info : downloadingList) {
			if (info != null && info.isWifiLostPause) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 移除已下载但文件已被删除的info
	 */
	public void checkDownloadedFileExist () {

		// Iterates a snapshot so removeDownloadedInfo can edit the real list; iterator.remove only
		// drops the entry from the copy.
		List<FileDownloadInfo> copyDownloadedInfoList = DownloadManager
				.getInstance().getShadowDownloadedInfoList();
		if (copyDownloadedInfoList != null
				&& copyDownloadedInfoList.size() > 0) {
			Iterator<FileDownloadInfo> iterator = copyDownloadedInfoList
					.iterator();
			while (iterator.hasNext()) {
				FileDownloadInfo info = iterator.next();
				File file = new File(FilePathManager.getDownloadedFilePath(info));
				//downloaded 队列 文件不存在,移除队列与数据库中的对应条目
				if (!file.exists()) {
					iterator.remove();
					DownloadManager.getInstance().removeDownloadedInfo(
							info.itemID);
				}
			}
		}
		
	}

	public void checkDownloadingFileExist() {
		
		List<FileDownloadInfo> copyDownloadingList = DownloadManager
				.getInstance().getShadowDownloadingInfoList();

		for (Iterator<FileDownloadInfo> iterator = copyDownloadingList
				.iterator(); iterator.hasNext();) {
			FileDownloadInfo infoForExit = iterator.next();

			File file = new File(
					FilePathManager.getDownloadingTempFilePath(infoForExit));
			// downloading 队列 文件不存在,移除队列与数据库中的对应条目
			if (infoForExit.downloadedSize > 0 && !file.exists()) {
				iterator.remove();
				DownloadManager.getInstance()
						.removeDownloadingInfo(infoForExit.itemID);
				DownloadManager.getInstance().cancelDownload(
						infoForExit.itemID);

			}
		}
		
		
	}

	public void setPreDownloadingInfo(FileDownloadInfo info) {
		if (info == null || info.itemID == null)
			return;

		FileDownloadInfo myCurrentOrDownloadingInfo = null;
		// The current record is preferred when the IDs match, otherwise the in-progress list is
		// searched; when neither is found, nothing changes.
		if (currDownloadInfo != null && info.itemID.equals(currDownloadInfo.itemID)) {
			myCurrentOrDownloadingInfo = currDownloadInfo;
		} else {
			myCurrentOrDownloadingInfo = getDownloadingInfo(info.itemID);
		}

		if (myCurrentOrDownloadingInfo != null) {	
			// Download ID and URL are always overwritten, as are sourceSize and md5 further down,
			// even when the incoming values are empty.
			myCurrentOrDownloadingInfo.downloadID = info.downloadID;
			myCurrentOrDownloadingInfo.downloadUrl = info.downloadUrl;

			if (!TextUtils.isEmpty(info.iconUrl)) {
				// An empty icon is always filled; an existing one is replaced only when isGrp is
				// false.
				if (TextUtils.isEmpty(myCurrentOrDownloadingInfo.iconUrl)) {
					myCurrentOrDownloadingInfo.iconUrl = info.iconUrl;
				} else {
					if (!myCurrentOrDownloadingInfo.isGrp) {
						myCurrentOrDownloadingInfo.iconUrl = info.iconUrl;
					}
				}
			}

			if (!TextUtils.isEmpty(info.packageName)) {
				String oldPackageName = myCurrentOrDownloadingInfo.packageName;
				myCurrentOrDownloadingInfo.packageName = info.packageName;
				// When the record had no package name before and its observer status is 0, it is
				// moved to status 1 once the package name is known.
				if(TextUtils.isEmpty(oldPackageName)
						&& DownloadStatusManager.getInstance().getObserverStatus(myCurrentOrDownloadingInfo, 0) == 0) {//原来没packagename，且观察者状态为未下载，packagename鉴权完以后，更新界面
					DownloadStatusManager.getInstance().updateStatus(myCurrentOrDownloadingInfo, 1);
				}
				
			}

			if (!TextUtils.isEmpty(info.versionName)) {
				myCurrentOrDownloadingInfo.versionName = info.versionName;
			}

			myCurrentOrDownloadingInfo.sourceSize = info.sourceSize;

			myCurrentOrDownloadingInfo.md5 = info.md5;
			
			// A non-empty md5 creates extra info if missing and keeps its md5 in step with the
			// record's.
			if (!TextUtils.isEmpty(myCurrentOrDownloadingInfo.md5)) {
				if (myCurrentOrDownloadingInfo.extraInfo == null) {
					myCurrentOrDownloadingInfo.extraInfo = new FileDownloadExtraInfo("F", myCurrentOrDownloadingInfo.md5);
				}
				myCurrentOrDownloadingInfo.extraInfo.md5 = myCurrentOrDownloadingInfo.md5; // 把下载地址抓到的md5set回信息里面
			}
			
			// Persists every merged field in one write to the in-progress table.
			updateDownloadingInfo(myCurrentOrDownloadingInfo);
		}
	}

	public boolean addDownloadingInfoExcludeExist(FileDownloadInfo info) {
		LogUtils.v("TELNOVEL", "addDownloadingInfoExcludeExist");
		if (info == null || info.itemID == null) {
			return false;
		}
		
		// Rejects an item already known by ID in either list.
		FileDownloadInfo downloadingInfo = getDownloadingInfo(info.itemID);
		FileDownloadInfo downloadedInfo = getDownloadedInfo(info.itemID);
		if (downloadingInfo != null || downloadedInfo != null) {
			LogUtils.v("TELNOVEL", "already exist in downloading list or downloaded list");
			return false;
		}
		
		//软件， 检查downloading list 和downloaded list
		if (DetailType.isApp(info.type)) {
			
			Integer installedVersion = InstalledAppManager.getInstance().getInstalledVersion(info.packageName);
			FileDownloadInfo downloadingInfobyPackageName = getDownloadingInfobyPackageName(info.packageName);
			FileDownloadInfo downloadedInfobyPackageName = getDownloadedInfobyPackageName(info.packageName);
			if (downloadingInfobyPackageName != null || downloadedInfobyPackageName != null) {
				LogUtils.v("TELNOVEL", "already exist in downloading list or downloaded list query by packageName");
				return false;
			}
			
			// For apps, an installed version equal to or above the offered one rejects the item:
			// installed 12 against offered 12 is rejected, installed 11 is accepted.
			if(info.packageName != null && installedVersion != null && installedVersion.intValue() >= info.version) {//安装了版本大于现在的包则返回，否则就加入下载
				LogUtils.v("TELNOVEL", "already installed higher version");
				return false;
			}
		
		}
		
		addDownloadingInfo(info);
		
		return true;
	}
	
	/**
	 * Applies the same ID, package and version checks as addDownloadingInfoExcludeExist, but
	 * instead of queuing the record it posts MSG_BINDING_GET_PREINFO. true only means the message
	 * was posted; the record joins no list here.
	 */
	public boolean addBindingDownloadBackGround(FileDownloadInfo info) {
		LogUtils.v("TELNOVEL", "addBindingDownloadBackGround");
		if (info == null || info.itemID == null) {
			return false;
		}
		
		FileDownloadInfo downloadingInfo = getDownloadingInfo(info.itemID);
		FileDownloadInfo downloadedInfo = getDownloadedInfo(info.itemID);
		if (downloadingInfo != null || downloadedInfo != null) {
			LogUtils.v("TELNOVEL", "already exist in downloading list or downloaded list");
			return false;
		}
		
		//软件， 检查downloading list 和downloaded list
		if (DetailType.isApp(info.type)) {
			
			Integer installedVersion = InstalledAppManager.getInstance().getInstalledVersion(info.packageName);
			FileDownloadInfo downloadingInfobyPackageName = getDownloadingInfobyPackageName(info.packageName);
			FileDownloadInfo downloadedInfobyPackageName = getDownloadedInfobyPackageName(info.packageName);
			if (downloadingInfobyPackageName != null || downloadedInfobyPackageName != null) {
				LogUtils.v("TELNOVEL", "already exist in downloading list or downloaded list query by packageName");
				return false;
			}
			
			if(info.packageName != null) {
				//如果pkg名字 能正常获得 则比较版本
				if (installedVersion != null && installedVersion.intValue() >= info.version) {
					LogUtils.v("TELNOVEL", "already installed higher version");
					return false;
				}

			} 
			
		}

		Message message = new Message();
		message.what = DownloadService.MSG_BINDING_GET_PREINFO;
		message.obj = info;
		DownloadHandler.getInstance().getHandler().sendMessage(message);
		
		return true;
	}

	
	public void onBindingDownloading(FileDownloadInfo info) {

		String filePath = FilePathManager.getDownloadingTempFilePath(info);
		LogUtils.v("TELNOVEL", "DOWNLOAD URI:" + filePath);
		File file = new File(filePath);
		File parent = file.getParentFile();
		// The request is sent only if the parent directory exists or can be made; otherwise
		// nothing is sent and no callback follows.
		if (parent.isDirectory() || parent.mkdirs()) {
			NetworkClient.bindingDownloadHttpRequest(NetworkActions.ACTION_BINDING_DOWNLOAD_FILE, info, filePath);
		}

	}
	
	public void onBindingDownloadCompleted(FileDownloadInfo info) {

		// The record may not be in the in-progress list; remove then does nothing, and it still
		// lands at the head of the finished list.
		addDownloadedaddInfo(info);
		
		DownloadStatusManager.getInstance().onDownloadComplete(info);
		
		BindingDownloadExtraUtil.putBindingDownloadInfo(info);
		
		String filePath = FilePathManager.getDownloadedFilePath(info);
        // Install is handed the finished path, after the record is saved and observers are told of
        // completion.
        DownloadDecorator.installAppFile(filePath);
		

	}
	
	public void onBindingGetPreInfo(FileDownloadInfo info) {

		// The pre-info request is sent with the record unchanged.
		NetworkClient.bindingGetPreHttpRequest(NetworkActions.ACTION_BINDING_GET_PREINFO, info);
	}
}
