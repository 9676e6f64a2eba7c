/*
 * Decides whether the main screen shows badges and records what has been seen. Read flags are
 * SPManager booleans, and the app updates already badged are kept as a serialized list in
 * MAIN_UI_APP_UPDATE_FILE_NAME. isNeedShowMainBadge compares incoming updates with that file and
 * rewrites the file before returning true on that path. hide and the setters mark items read
 * without emptying the list.
 */
package com.telnovel.palmplay.badge;

import android.content.Context;
import android.text.TextUtils;

import com.telnovel.palmplay.cache.SystemMessageCache;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.ClientVersion;
import com.telnovel.palmplay.model.keeptojosn.SystemMsgInfo;
import com.telnovel.palmplay.model.v6_0.ModelConvertorUtils;
import com.telnovel.palmplay.model.v6_1.AppBadgeUpdateItem;
import com.telnovel.palmplay.setting.IndividualCenterUpdateManageUtils;
import com.telnovel.palmplay.setting.MsgNodeData;
import com.telnovel.util.FileUtils;

import java.io.File;
import java.util.List;

public class MainBadgeUtil {

	public static final String MAIN_UI_APP_UPDATE_FILE_NAME = FilePathManager.getCacheBaseFileUri() +
			File.separator + "main_ui_app_update_cache.txt";

	/**
	 * Marks the version and system-message flags read and flags every cached update item read; the
	 * cached list itself stays for later comparisons.
	 */
	public static void hide() {
		SPManager.getInstance().putBoolean("sp.key.new_version.read_on_main", true);
		SPManager.getInstance().putBoolean("sp.key.new_sys_msg.read_on_main", true);
		setOnMainUIInstalledAppUpdateMessageRead();
	}

	/**
	 * When force is true the preference checks are skipped and only the app-update comparison
	 * decides.
	 */
	public static boolean isNeedShowMainBadge(Context context, List<ClientVersion.UpdateItem> apps, boolean force) {
		boolean isNeedShowBadge = false;

		if(!force) {
			if (!SPManager.getInstance().getBoolean("sp.key.new_version.read_on_main", false)
					&& PalmPlayVersionManager.getInstance().hasNewVersionMark(context)) {
				return true;
			}
			if (SPManager.getInstance().getBoolean("sp.key.is_new_sys_msg", false)
					&& !SPManager.getInstance().getBoolean("sp.key.new_sys_msg.read_on_main", false)) {
				return true;
			}
		}

		if (apps != null && apps.size() > 0) {
			File cacheFile = new File(MainBadgeUtil.MAIN_UI_APP_UPDATE_FILE_NAME);
			List<AppBadgeUpdateItem> cache = FileUtils.getAsListObject(cacheFile);
			if (cache != null && cache.size() > 0) {
				// More apps than cached entries means a badge without scanning, for example 5 apps
				// against 4 cached. Otherwise each app needs a cached entry with the same package
				// and a version not above it, so version 12 against a cached 11 shows the badge.
				// Apps that are null or have no package are skipped.
				if (apps.size() <= cache.size()) {
					if(!isNeedShowBadge) {
						for (ClientVersion.UpdateItem app : apps) {
							if (app == null || TextUtils.isEmpty(app.packageName)) continue;
							boolean isExist = false;
							for (AppBadgeUpdateItem tmp : cache) {
								if (tmp == null || TextUtils.isEmpty(tmp.packageName)) continue;
								if (app.packageName.equals(tmp.packageName) && app.version <= tmp.version) {
									isExist = true;
									break;
								}
							}
							if (!isExist) {
								isNeedShowBadge = true;
								break;
							}
						}
					}
				} else {
					isNeedShowBadge = true;
				}
			} else {
				isNeedShowBadge = true;
			}

			// The new list replaces the cache, so passing the same list again gives no badge; if
			// conversion yields nothing, the file is left alone and false is returned.
			if (isNeedShowBadge) {
				List<AppBadgeUpdateItem> item = ModelConvertorUtils.asAppBadgeUpdateItem(apps);
				if(item != null && item.size()> 0) {
					FileUtils.put(cacheFile, item);
				}else{
					isNeedShowBadge = false;
				}
			}
		}

		return isNeedShowBadge;
	}

	/**
	 * The preference is set true as soon as update items exist, so the first call returns true and
	 * every later call returns false while that key stays true.
	 */
	public static boolean isNeedShowMainRightBadge(Context context, List<ClientVersion.UpdateItem> apps, boolean force) {
		boolean isNeedShowBadge = false;

		if ( !SPManager.getInstance().getBoolean("sp.key.new_update_msg.read_on_main", false)) {
			if(IndividualCenterUpdateManageUtils.hasUpdateItems(force)){
				isNeedShowBadge = true;
				SPManager.getInstance().putBoolean("sp.key.new_update_msg.read_on_main", isNeedShowBadge);
			}
		}

		return isNeedShowBadge;
	}

	/**
	 * Returns true at the first message that is neither read nor read on the main screen;
	 * otherwise the false initial value is returned.
	 */
	public static boolean hasMainUISystemMessageUnread() {
		boolean haveSysmsgUnread = false;
		SystemMsgInfo systemMsg = SystemMessageCache.getInstance().getSystemMsg();
		if (systemMsg != null && systemMsg.msgList != null && systemMsg.msgList.size() > 0) {
			for(MsgNodeData node :systemMsg.msgList){
				if(false == node.isRead() && false == node.isMainUIRead()){
					return true;
				}
			}
		}
		return haveSysmsgUnread;
	}

	/**
	 * Sets the main-screen read state on every non-null message and saves the cache if any were
	 * present; the preference flag is written even when there are no messages.
	 */
	public static void setMainUISystemMessageRead(boolean advStatus) {
		boolean needSave = false;

		SystemMsgInfo systemMsg = SystemMessageCache.getInstance().getSystemMsg();
		if (systemMsg != null && systemMsg.msgList != null && systemMsg.msgList.size() > 0) {
			for(MsgNodeData node:systemMsg.msgList){
				if(null != node){
					node.setMainUIRead(advStatus);
					needSave = true;
				}
			}
		}

		if (needSave) {
			SystemMessageCache.getInstance().saveToCacheFile();
		}
		SPManager.getInstance().putBoolean("sp.key.new_sys_msg.read_on_main", advStatus);
	}

	/**
	 * The file is rewritten only if at least one item was not yet marked read on main.
	 */
	public static void setOnMainUIInstalledAppUpdateMessageRead() {
		File cacheFile = new File(MainBadgeUtil.MAIN_UI_APP_UPDATE_FILE_NAME);
		List<AppBadgeUpdateItem> cache =  FileUtils.getAsListObject(cacheFile);
		if(cache != null && cache.size() > 0){
			boolean needSave = false;
			for(AppBadgeUpdateItem tmp : cache) {
				if (tmp != null) {
					if(!tmp.isReadOnMain && !needSave){
						needSave = true;
					}
					tmp.isReadOnMain = true;
				}
			}
			if(needSave){
				FileUtils.put(cacheFile, cache);
			}
		}
	}
}
