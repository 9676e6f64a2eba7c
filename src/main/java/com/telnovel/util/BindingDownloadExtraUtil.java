package com.telnovel.util;

import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadExtraInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;

/**
 * Completes the extra information of an item that was downloaded in the background (binding
 * download), as the pre-download does for ordinary downloads: whether installing it updates an
 * installed app, and the file's md5.
 */
public class BindingDownloadExtraUtil {

	public static void putBindingDownloadInfo(FileDownloadInfo info) {
		if (info == null) {
			return;
		}
		boolean isUpdate = info.packageName != null
				&& InstalledAppManager.getInstance().getInstalledVersion(info.packageName) != null;
		if (info.extraInfo == null) {
			info.extraInfo = new FileDownloadExtraInfo(isUpdate ? "T" : "F", info.md5);
		} else {
			info.extraInfo.isUpdate = isUpdate ? "T" : "F";
		}
	}
}
