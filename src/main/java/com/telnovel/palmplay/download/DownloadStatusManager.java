/*
 * Keeps an in-memory map from a download key (the package name for app records, the item ID
 * otherwise) to an integer status, updates it on each download and install event, and then passes
 * the event on to every registered listener. Listeners sit in a WeakHashMap keyed by an owner
 * object. The registerInfoInstance methods read the map, the installed versions and the
 * ignore-update cache, and write the result into each model's observerStatus. The static
 * checkObserverData helpers find which model in a list matches a download record. getInstance
 * creates the singleton lazily and starts DownloadService at that moment.
 */
package com.telnovel.palmplay.download;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.cache.DetailType;
import com.telnovel.palmplay.cache.v6_0.IgnoreUpdateCache;
import com.telnovel.palmplay.configs.v6_3.RankItemType;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.CommonInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.model.v6_3.RankModel;
import com.telnovel.util.log.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * It implements the same callback interface as its listeners, so each callback first updates
 * statusMap and then relays the same event to every non-null listener.
 */
public class DownloadStatusManager implements InterfaceStatusChange{
	/**
	 * Volatile so the double-checked read in getInstance cannot see a partly built instance from
	 * another thread.
	 */
	private static volatile DownloadStatusManager instance;
	/** 如果传了packageName，则是app，如果传了itemID，则不是app */
	private Map<String, Integer> statusMap;
	/**
	 * Keyed by an owner object; weak keys let an entry drop out once its owner is no longer
	 * strongly reachable elsewhere.
	 */
	private WeakHashMap<Object,InterfaceStatusChange> statusChangeListeners;
	private Context context;
	/**
	 * Package name to the millisecond time of the last install click, read by isManualInstall.
	 */
	private HashMap<String, Long> installClickTimes;

	/**
	 * Returns the index of the first element whose packageName (isApp) or itemID equals the
	 * record's same field, skipping null elements. It returns -1 for a null or empty list, a null
	 * record or no match; a null key also gives -1 because equals(null) is false.
	 */
	public static int checkObserverData(List<? extends CommonInfo> listData, FileDownloadInfo fileDownloadInfo, boolean isApp) {
		int position = -1;
		if(null != listData && 0 != listData.size() && null != fileDownloadInfo) {
			String key = isApp ? fileDownloadInfo.packageName : fileDownloadInfo.itemID;
			for (int i = 0; i < listData.size(); i++) {

				CommonInfo each = listData.get(i);
				if(null==each)
					continue;
				String itemCompare = isApp ? each.packageName : each.itemID;//each packageName/itemID
				if(null != itemCompare && itemCompare.equals(key)) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	/**
	 * True only when both keys are non-empty and equal, so two empty strings never match.
	 */
	public static boolean checkObserverData(CommonInfo model, FileDownloadInfo fileDownloadInfo, boolean isApp) {
		boolean isExsit = false;
		if(null != model && null != fileDownloadInfo) {
			String key = isApp ? fileDownloadInfo.packageName : fileDownloadInfo.itemID;
			String itemCompare = isApp ? model.packageName : model.itemID;
			if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(itemCompare)){
				isExsit = key.equals(itemCompare);
			}
		}
		return isExsit;
	}

	/**
	 * Only a null key is rejected here, so an empty key matches a model whose compared field is
	 * also empty; a null model field gives false.
	 */
	public static boolean checkObserverData(CommonInfo model, String key, boolean isApp) {
		boolean isExsit = false;
		if(null != model && null != key) {
			String itemCompare = isApp ? model.packageName : model.itemID;
			isExsit = key.equals(itemCompare);
		}
		return isExsit;
	}

	/**
	 * Same search as the record overload but with a caller-supplied key; an empty key returns -1
	 * without scanning.
	 */
	public static int checkObserverDataPosition(List<? extends CommonInfo> listData, String key, boolean isApp) {
		int position = -1;
		if(null != listData && 0 != listData.size() && !TextUtils.isEmpty(key)) {
			for (int i = 0; i < listData.size(); i++) {

				CommonInfo each = listData.get(i);
				if(null==each)
					continue;
				String itemCompare = isApp ? each.packageName : each.itemID;//each packageName/itemID
				if(null != itemCompare && itemCompare.equals(key)) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	/**
	 * Searches only when isApp is true, and then always compares packageName; with isApp false it
	 * returns -1.
	 */
	public static int checkObserverDataWithTypeApp(List<? extends CommonInfo> listData, String key, boolean isApp) {
		int position = -1;
		if(null != listData && null != key && true == isApp) {
			for (int i = 0; i < listData.size(); i++) {

				CommonInfo each = listData.get(i);
				if (each == null)
					continue;
				String itemCompare = each.packageName;//each packageName
				if (!TextUtils.isEmpty(itemCompare) && itemCompare.equals(key)) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	public static DownloadStatusManager getInstance() {
		if (instance == null) {
			// The second null check inside the lock stops two threads that both saw null from
			// creating two instances.
			synchronized (DownloadStatusManager.class) {
				if (instance == null) {
					Application appContext = PalmplayApplication.getAppInstance();
					instance = newInstance(appContext);
					// Runs only on first creation, together with the instance.
					PalmplayApplication.getAppInstance().startService(new Intent(appContext,DownloadService.class));
				}
			}
		}
		return instance;
	}

	/**
	 * Replaces the singleton and copies the previous instance's listeners into it. statusMap and
	 * installClickTimes start empty, so statuses are gone until they are seeded again, for example
	 * by initDownloadStatusMap.
	 */
	public static DownloadStatusManager newInstance(Context context) {
		// old instance statusChangeListeners should be kept
		WeakHashMap<Object,InterfaceStatusChange> oldStatusChangeListeners = null;
		if (instance != null) {
			oldStatusChangeListeners = instance.getmStatusChangeListenerMap();
		}
		instance = new DownloadStatusManager(context);
		if (null != oldStatusChangeListeners) {
			instance.statusChangeListeners.putAll(oldStatusChangeListeners);
		}
		return instance;
	}

	/**
	 * For each rank section with non-empty rankType, itemType and style, finds the first item that
	 * matches the record and refreshes its observerStatus. SOFT sections match by package name,
	 * VIDEO, MUSIC, SINGER and EBOOK sections by item ID, and other item types are skipped.
	 */
	public static void registerInfoInstance(List<RankModel> listRankModel, FileDownloadInfo fileDownloadInfo) {
		if(null != fileDownloadInfo && null != listRankModel && 0 < listRankModel.size()){
			for (RankModel rankModel : listRankModel) {
				if (rankModel == null || TextUtils.isEmpty(rankModel.rankType) ||
						null == rankModel.rankData || TextUtils.isEmpty(rankModel.rankData.itemType)
						|| TextUtils.isEmpty(rankModel.rankData.style)) {
					continue;
				}
				if (rankModel.rankData.itemType.equals(RankItemType.SOFT.getTypeName())) {
					int position = DownloadStatusManager.checkObserverData(rankModel.rankData.itemList,fileDownloadInfo, true);
					// position is -1 when nothing matched, so the range check also filters the
					// no-match case.
					if (rankModel.rankData.itemList != null && position >= 0 && position < rankModel.rankData.itemList.size()) {
						DownloadStatusManager.getInstance().registerInfoInstance(rankModel.rankData.itemList.get(position));
					}
				} else if (rankModel.rankData.itemType.equals(RankItemType.VIDEO.getTypeName()) ||
						rankModel.rankData.itemType.equals(RankItemType.MUSIC.getTypeName()) ||
						rankModel.rankData.itemType.equals(RankItemType.SINGER.getTypeName()) ||
						rankModel.rankData.itemType.equals(RankItemType.EBOOK.getTypeName())) {
					int position = DownloadStatusManager.checkObserverData(rankModel.rankData.itemList,fileDownloadInfo, false);
					if (rankModel.rankData.itemList != null && position >= 0 && position < rankModel.rankData.itemList.size()) {
						DownloadStatusManager.getInstance().registerInfoInstance(rankModel.rankData.itemList.get(position));
					}
				}
			}
		}
	}

	/**
	 * The record and key only gate entry. The loop then refreshes every CommonInfo element of the
	 * list, not only one that matches them.
	 */
	public static void registerInfoInstance(List<Object> otherModelList, FileDownloadInfo fileDownloadInfo, String key, boolean isApp) {
		if(((!isApp && null != fileDownloadInfo)|| (isApp && !TextUtils.isEmpty(key)) )
				&& null != otherModelList && 0 < otherModelList.size()){
			for (Object each: otherModelList) {
				if(null==each)
					continue;
				if(each instanceof  CommonInfo) {
					CommonInfo model = null;

					try {
						// The element has already passed instanceof, so the cast cannot throw
						// here.
						model = (CommonInfo)(each);
					} catch (Exception e) {
						LogUtils.e(e);
					}
					DownloadStatusManager.getInstance().registerInfoInstance(model);
				}
			}
		}
	}

	/**
	 * Like the record overload, but the string is matched against items directly and style is not
	 * required.
	 */
	public static void registerInfoInstance(List<RankModel> listRankModel, String packageName) {
		if(null != listRankModel && 0 < listRankModel.size() && !TextUtils.isEmpty(packageName)){
			for (RankModel rankModel : listRankModel) {
				if(rankModel==null || TextUtils.isEmpty(rankModel.rankType) || null == rankModel.rankData
						|| TextUtils.isEmpty(rankModel.rankData.itemType)){
					continue;
				}
				if (rankModel.rankData.itemType.equals(RankItemType.SOFT.getTypeName())) {
					int position = DownloadStatusManager.checkObserverDataPosition(rankModel.rankData.itemList,packageName, true);
					if (rankModel.rankData.itemList != null && position >= 0 && position < rankModel.rankData.itemList.size()) {
						DownloadStatusManager.getInstance().registerInfoInstance(rankModel.rankData.itemList.get(position));
					}
				} else if (rankModel.rankData.itemType.equals(RankItemType.VIDEO.getTypeName()) ||
						rankModel.rankData.itemType.equals(RankItemType.MUSIC.getTypeName()) ||
						rankModel.rankData.itemType.equals(RankItemType.SINGER.getTypeName()) ||
						rankModel.rankData.itemType.equals(RankItemType.EBOOK.getTypeName())) {
					// In these non-app sections the given string is compared with each item's
					// itemID.
					int position = DownloadStatusManager.checkObserverDataPosition(rankModel.rankData.itemList,packageName, false);
					if (rankModel.rankData.itemList != null && position >= 0 && position < rankModel.rankData.itemList.size()) {
						DownloadStatusManager.getInstance().registerInfoInstance(rankModel.rankData.itemList.get(position));
					}
				}
			}
		}
	}

	/**
	 * App types are looked up by package name, all others by item ID; a null record or missing
	 * entry returns 0.
	 */
	public int getDownloadStatus(FileDownloadInfo downloadInfo) {
		int targetStatus = 0;
		if(null != downloadInfo){
			String key = downloadInfo.itemID;
			if(DetailType.isApp(downloadInfo.type)) {
				key = downloadInfo.packageName;
			}
			if (null != key && statusMap.containsKey(key)) {
				targetStatus = statusMap.get(key);
			}
		}
		return targetStatus;
	}

	/**
	 * For app types the package name is tried first, and the item ID is tried when that lookup
	 * fails, for app types too. If neither key is in the map the caller's targetStatus comes back
	 * unchanged.
	 */
	public int getObserverStatus(FileDownloadInfo observerInfo, int targetStatus) {
		if(null != observerInfo) {
			if(DetailType.isApp(observerInfo.type) && !TextUtils.isEmpty(observerInfo.packageName) && statusMap.containsKey(observerInfo.packageName)){
				targetStatus = statusMap.get(observerInfo.packageName);
			}else if (!TextUtils.isEmpty(observerInfo.itemID) && statusMap.containsKey(observerInfo.itemID)) {
				targetStatus = statusMap.get(observerInfo.itemID);
			}
		}
		return targetStatus;
	}

	/**
	 * Returns the live map, which newInstance copies into the new instance.
	 */
	public WeakHashMap<Object, InterfaceStatusChange> getmStatusChangeListenerMap() {
		return statusChangeListeners;
	}

	/**
	 * Seeds statusMap from stored records. At startup each entry gets status unless its record
	 * holds 10. For an app, an installed version at or above the record's version then overrides
	 * it with 6. Otherwise a status of 1 gives way to a record paused at 3. Example: startup,
	 * status 1, record version 20, installed 20 stores 1 and then 6.
	 */
	public void initDownloadStatusMap(List<FileDownloadInfo> listData, int status, boolean isStartUp) {
		if(null != listData && listData.size() > 0) {
			for (int i = 0; i < listData.size(); i++) {

				FileDownloadInfo downloadInfo = listData.get(i);
				if(null==downloadInfo)
					continue;
				String packageName = downloadInfo.itemID;
				Integer installedVersion = null;
				if (DetailType.isApp(downloadInfo.type)) {
					packageName = downloadInfo.packageName;
					// The installed version is only looked up at startup, so the override below
					// never fires otherwise.
					if (isStartUp)
						installedVersion = InstalledAppManager.getInstance().getInstalledVersion(downloadInfo.packageName);
				}

				int itemStatus = status;
				if(isStartUp){
					// on startup a record in status 10 keeps it
					if (10 == downloadInfo.downloadStatus)
						itemStatus = 10;
				}else {
					// a started download whose record is paused keeps the paused status
					if( 1 == status &&  3 == downloadInfo.downloadStatus)
						itemStatus = 3;
				}

				// Stored before the version check so that the check's put can replace it.
				statusMap.put(packageName, itemStatus);

				if (null != installedVersion) {
					if (installedVersion >= downloadInfo.version) {
						statusMap.put(packageName, 6);
					}
				}
			}
		}
	}

	/**
	 * A null or absent key counts as 0, so it returns false.
	 */
	public boolean isInstallingStatus(String itemId) {
		int status = 0;
		if ((null != itemId) && statusMap.containsKey(itemId)) {
			status = statusMap.get(itemId);
		}
		// 11: silent install in progress
		return status == 11;
	}

	/**
	 * True only if a click on this package was recorded within the last 120000 ms. Example: a
	 * click at time t is manual at t+119000 and not at t+121000. Entries are never removed here.
	 */
	public boolean isManualInstall(String packageName) {
		if (!installClickTimes.containsKey(packageName)) {
			return false;
		} else {
			Long last_click_time = installClickTimes.get(packageName);
			if (last_click_time != null && (System.currentTimeMillis() - last_click_time <= 2* 60 * 1000)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onActivated(FileDownloadInfo info) {
		String key = info.itemID;
		if (DetailType.isApp(info.type)) {
			key = info.packageName;
		}
		statusMap.put(key, 4);
		Iterator<InterfaceStatusChange> iterator = statusChangeListeners.values().iterator();
		while (iterator.hasNext()) {
			InterfaceStatusChange observer = iterator.next();
			if(null != observer) {
				observer.onActivated(info);
			}
		}
	}

	/**
	 * An empty name is ignored, so isManualInstall stays false for it.
	 */
	public void onAppInstallClicked(String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			installClickTimes.put(packageName, System.currentTimeMillis());
		}
	}

	@Override
	public void onAppPackageAdded(String packageName, int downloadStatus) {
		getInstance().updateStatus(packageName, 6);
		Iterator<InterfaceStatusChange> iterator = statusChangeListeners.values().iterator();
		while (iterator.hasNext()) {
			InterfaceStatusChange observer = iterator.next();
			if(null != observer) {
				observer.onAppPackageAdded(packageName,downloadStatus);
			}
		}
	}

	@Override
	public void onAppPackageRemoved(String packageName, int downloadStatus) {
		// Removed first, so a package with no record ends with no entry. With a downloaded record,
		// updateStatus applies its version rules to 4; with only a downloading record it stores
		// that record's downloadStatus.
		statusMap.remove(packageName);
		getInstance().updateStatus(packageName, 4);
		Iterator<InterfaceStatusChange> iterator = statusChangeListeners.values().iterator();
		while (iterator.hasNext()) {
			InterfaceStatusChange observer = iterator.next();
			if(null != observer) {
				observer.onAppPackageRemoved(packageName,downloadStatus);
			}
		}
	}

	public void onAppSilentInstallFinished(String packageName, int ret) {
		// Acts only while the package is at 11. On success (ret 1) the entry stays removed.
		if (isInstallingStatus(packageName)) {
			statusMap.remove(packageName);
			// 1: install succeeded
			if (ret != 1) {
				// On failure the downloaded record's completion is replayed to listeners. That
				// stores the record's own downloadStatus over the 4 and notifies listeners.
				FileDownloadInfo info = DownloadManager.getInstance().getDownloadedInfobyPackageName(packageName);
				if (info != null) {
					statusMap.put(packageName, 4);
					statusMap.put(packageName, info.downloadStatus);
					Iterator<InterfaceStatusChange> iterator = statusChangeListeners.values().iterator();
					while (iterator.hasNext()) {
						InterfaceStatusChange observer = iterator.next();
						if(null != observer) {
							observer.onDownloadComplete(info);
						}
					}
				}
			}
		}
	}

	/**
	 * 11 is stored directly, then updateStatus runs. With a downloaded record that stores 11
	 * again, since 11 has no version rule. With only a downloading record, 11 is overwritten by
	 * that record's downloadStatus. Listeners get onDownloadStart only when a downloaded record
	 * exists.
	 */
	public void onAppSilentInstalling(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		FileDownloadInfo target = DownloadManager.getInstance().getDownloadedInfobyPackageName(packageName);
		statusMap.put(packageName, 11);
		getInstance().updateStatus(packageName, 11);
		if (null != target) {
			Iterator<InterfaceStatusChange> iterator = statusChangeListeners.values().iterator();
			while (iterator.hasNext()) {
				InterfaceStatusChange observer = iterator.next();
				if(null != observer) {
					observer.onDownloadStart(target);
				}
			}
		}


	}

	@Override
	public void onDownloadComplete(FileDownloadInfo info) {
		String key = info.itemID;
		if (DetailType.isApp(info.type)) {
			key = info.packageName;
		}
		statusMap.put(key, info.downloadStatus);
		Iterator<InterfaceStatusChange> iterator = statusChangeListeners.values().iterator();
		while (iterator.hasNext()) {
			InterfaceStatusChange observer = iterator.next();
			if(null != observer) {
				observer.onDownloadComplete(info);
			}
		}

		// report download finish
		FirebaseAnalyticsTools mAnalyticsUtils = new FirebaseAnalyticsTools(context);
		mAnalyticsUtils.finishDownloadEvent(info.itemID, info.name, info.sourceSize, info.versionName, info.version, info.packageName, info.downloadCount);
		LogUtils.e("onDownloadComplete" + info.toString());
	}

	@Override
	public void onDownloadDelete(FileDownloadInfo info) {
		String key = info.itemID;
		if (DetailType.isApp(info.type)) {
			key = info.packageName;
			Integer itemVersion = InstalledAppManager.getInstance().getInstalledVersion(key);

			if (itemVersion != null) {
				if (itemVersion < info.version) {
					statusMap.put(key, 5);
				} else {
					statusMap.put(key, 6);
				}
			} else {
				statusMap.put(key, 0);
			}
		} else {
			statusMap.put(key, 0);
		}

		Iterator<InterfaceStatusChange> iterator = statusChangeListeners.values().iterator();
		while (iterator.hasNext()) {
			InterfaceStatusChange observer = iterator.next();
			if(null != observer) {
				observer.onDownloadDelete(info);
			}
		}
	}

	@Override
	public void onDownloadError(FileDownloadInfo info) {
		Iterator<InterfaceStatusChange> iterator = statusChangeListeners.values().iterator();
		while (iterator.hasNext()) {
			InterfaceStatusChange observer = iterator.next();
			if(null != observer) {
				observer.onDownloadError(info);
			}
		}
		LogUtils.e("onDownloadError" + info.toString());
	}

	/**
	 * Stores 12, then relays to listeners as onDownloadError.
	 */
	public void onDownloadNetworkError(FileDownloadInfo info) {
		String key = info.itemID;
		if (DetailType.isApp(info.type)) {
			key = info.packageName;
		}
		statusMap.put(key, 12);
		Iterator<InterfaceStatusChange> iterator = statusChangeListeners.values().iterator();
		while (iterator.hasNext()) {
			InterfaceStatusChange observer = iterator.next();
			if(null != observer) {
				observer.onDownloadError(info);
			}
		}
		LogUtils.e("onDownloadNetworkError" + info.toString());
	}

	@Override
	public void onDownloadPause(FileDownloadInfo info) {
		String key = info.itemID;
		if (DetailType.isApp(info.type)) {
			key = info.packageName;
		}
		statusMap.put(key, 3);
		Iterator<InterfaceStatusChange> iterator = statusChangeListeners.values().iterator();
		while (iterator.hasNext()) {
			InterfaceStatusChange observer = iterator.next();
			if(null != observer) {
				observer.onDownloadPause(info);
			}
		}
		LogUtils.e("onDownloadPause" + info.toString());
	}

	@Override
	public void onDownloadProgressUpdate(FileDownloadInfo info,
			long downloadedLength, long sourceSize, int speed) {
		Iterator<InterfaceStatusChange> iterator = statusChangeListeners.values().iterator();
		while (iterator.hasNext()) {
			InterfaceStatusChange observer = iterator.next();
			if(null != observer) {
				observer.onDownloadProgressUpdate(info,downloadedLength,sourceSize,speed);
			}
		}
	}

	@Override
	public void onDownloadResume(FileDownloadInfo info) {
		onDownloadResume(info,false);
	}

	/**
	 * Stores 1, or 2 when isCompatibleNetwork is set, since the second put replaces the first.
	 * Listeners get onDownloadResume in both cases.
	 */
	public void onDownloadResume(FileDownloadInfo info,boolean isCompatibleNetwork) {
		String key = info.itemID;
		if (DetailType.isApp(info.type)) {
			key = info.packageName;
		}
		statusMap.put(key, 1);
		if (isCompatibleNetwork) {
			statusMap.put(key, 2);
		}

		Iterator<InterfaceStatusChange> iterator = statusChangeListeners.values().iterator();
		while (iterator.hasNext()) {
			InterfaceStatusChange observer = iterator.next();
			if(null != observer) {
				observer.onDownloadResume(info);
			}
		}
		LogUtils.e("onDownloadResume" + info.toString());
	}

	@Override
	public void onDownloadStart(FileDownloadInfo info) {
		String key = info.itemID;
		if (DetailType.isApp(info.type)) {
			key = info.packageName;
		}
		statusMap.put(key, 1);
		Iterator<InterfaceStatusChange> iterator = statusChangeListeners.values().iterator();
		while (iterator.hasNext()) {
			InterfaceStatusChange observer = iterator.next();
			if(null != observer) {
				observer.onDownloadStart(info);
			}
		}
		LogUtils.e("onDownloadStart" + info.toString());
	}

	/**
	 * A second put for the same target replaces its earlier listener.
	 */
	public void putStatusChangeListener(Object target, InterfaceStatusChange pluginObserver) {
		this.statusChangeListeners.put(target,pluginObserver);
	}

	/**
	 * Whether the model is an app comes from its sub type.
	 */
	public void registerInfoInstance(CommonInfo model) {
		if(null != model ){
			registerInfoInstance(model, DetailType.isApp(model.getSubType()));
		}
	}

	/**
	 * Computes observerStatus without changing statusMap. App models start from their map entry.
	 * When that entry is 4 or 6 and the app is installed, it becomes 5 if an update is not
	 * ignored, else 6. Example: installed 10, downloaded file 12, model 15, not ignored gives 5.
	 * With model 12 the map value stays.
	 */
	public void registerInfoInstance(CommonInfo model, boolean isApp) {
		if(null != model) {
			int observerStatus = 0;
			// An app model with a null package name falls through to the item ID lookup.
			if(isApp && model.packageName != null) {
				Integer targetVersion = null;
				String packageName = model.packageName;
				Integer targetStatus = statusMap.get(packageName);
				targetVersion = InstalledAppManager.getInstance().getInstalledVersion(packageName);
				if (null != targetStatus) {
					observerStatus = targetStatus;
					if ((targetStatus == 4
							|| targetStatus == 6) && null != targetVersion) {
						FileDownloadInfo finishedFile = DownloadManager.getInstance().getDownloadedInfobyPackageName(packageName);
						// The downloaded file is newer than the installed app, so 5 needs the
						// model to be newer still than the file.
						if (null != finishedFile && finishedFile.version > targetVersion) {
							if (!IgnoreUpdateCache.getInstance().existIgnoreVersion(packageName,model.version)
									&& finishedFile.version < model.version) {
								observerStatus = 5;
							}
						} else {
							// No newer downloaded file: the model is compared with the installed
							// version instead.
							if (!IgnoreUpdateCache.getInstance().existIgnoreVersion(packageName,model.version)
									&& model.version > targetVersion) {
								observerStatus = 5;
							} else {
								observerStatus = 6;
							}
						}
					}
				} else if (null != targetVersion) {
					if (!IgnoreUpdateCache.getInstance().existIgnoreVersion(packageName, model.version)
							&& model.version > targetVersion) {
						observerStatus = 5;
					} else {
						observerStatus = 6;
					}
				}
			} else if(model.itemID != null) {
				String itemId = model.itemID;
				Integer targetStatus = statusMap.get(itemId);
				if (null != targetStatus) {
					observerStatus = targetStatus;
				}
			}
			model.observerStatus = observerStatus;
		}
	}

	/**
	 * Null elements are skipped by the single-model overload.
	 */
	public void registerInfoInstance(List<? extends CommonInfo> otherModelList) {
		if(null != otherModelList){
			for (CommonInfo model: otherModelList) {
				registerInfoInstance(model);
			}
		}
	}

	/**
	 * Removing the owner object drops its listener at once instead of waiting for collection.
	 */
	public void removeStatusChangeListener(Object target) {
		this.statusChangeListeners.remove(target);
	}

	/**
	 * For installed app records it adjusts the status by version before storing. 0 becomes 5 if
	 * the record is newer, else 6, and stays 0 if not installed. 6 becomes 4 if the record is
	 * newer, else 6. A final 0 removes the key. Example: status 6, record 14, installed 12 stores
	 * 4.
	 */
	public void updateStatus(FileDownloadInfo original, int targetStatus) {
		if (null != original) {
			LogUtils.v("TELNOVEL_NET", "updateStatus>>ID:" + original.itemID + "-packageName:" + original.packageName + "-status:" + targetStatus);
			String key = null;
			if (DetailType.isApp(original.type)) {
				if (!TextUtils.isEmpty(original.packageName)) {
					key = original.packageName;

					Integer targetVersion = InstalledAppManager.getInstance().getInstalledVersion(original.packageName);
					if (targetStatus == 0) {
						if (targetVersion != null) {
							if (original.version > targetVersion) {
								targetStatus = 5;
							} else {
								targetStatus = 6;
							}
						}
					} else if (targetStatus == 4) {
						if(targetVersion != null) {
							targetStatus = 4;
						}
					} else if (targetStatus == 6) {
						if (null != targetVersion) {
							if (original.version > targetVersion) {
								targetStatus = 4;
							} else {
								targetStatus = 6;
							}
						}
					}
				}
			} else {
				if (original.itemID != null) {
					key = original.itemID;
				}
			}
			if(targetStatus == 0) {
				statusMap.remove(key);
			} else {
				statusMap.put(key, targetStatus);
			}
		}
	}

	/**
	 * Prefers the downloaded record and the full rules above. Failing that, the downloading
	 * record's own downloadStatus is stored and targetStatus is ignored. With neither record
	 * nothing changes.
	 */
	public void updateStatus(String packageName, int targetStatus) {
		if (!TextUtils.isEmpty(packageName)) {
			FileDownloadInfo info = DownloadManager.getInstance().getDownloadedInfobyPackageName(packageName);
			if (info != null) {
				updateStatus(info, targetStatus);
			} else {
				FileDownloadInfo downloadingInfoOrNull = DownloadManager.getInstance().getDownloadingInfobyPackageName(packageName);
				if (downloadingInfoOrNull != null) {
					statusMap.put(packageName,downloadingInfoOrNull.downloadStatus);
				}
			}

		}
	}

	/**
	 * Private, so newInstance is the only place an instance is built; all three maps start empty.
	 */
	private DownloadStatusManager(Context context) {
		this.context = context;
		statusMap = new HashMap<>();
		statusChangeListeners = new WeakHashMap<Object, InterfaceStatusChange>();
		installClickTimes = new HashMap<String, Long>();
	}

}
