/*
 * Listens for packages being installed or removed on the device and keeps the app's own records in
 * step. On install it adds the package to InstalledAppManager, reports installs that came from the
 * app's own downloads and updates download status. It can also delete the downloaded APK, then
 * starts the service checks for updates and downloads. On removal it drops the package from
 * InstalledAppManager, from both update caches and from download status, then runs the same
 * service checks. One static instance is registered and unregistered through the static helpers.
 */
package com.telnovel.palmplay.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.telnovel.palmplay.cache.InstalledAppsUpdateCache;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.firebase.FirebaseAnalyticsTools;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.manager.InstalledAppManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.model.InstalledAppInfo;
import com.telnovel.palmplay.model.keeptojosn.FileDownloadInfo;
import com.telnovel.palmplay.network.DownloadInstallRecordTask;
import com.telnovel.palmplay.offline.cache.OfflineInstalledAppsUpdateCache;
import com.telnovel.palmplay.service.PalmplaySysService;
import com.telnovel.util.FileUtils;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.log.LogUtils;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

public class AppInstallAndRemoveReceiver extends BroadcastReceiver {
	private static AppInstallAndRemoveReceiver instance;

	/**
	 * Package broadcasts carry a data string of the form "package:<name>", so skipping the
	 * 8-character "package:" prefix yields the name. A null intent or missing data gives "".
	 */
	private static String getPackageNameFromIntent(Intent intent) {
		if (intent == null) {
			return "";
		} else if (TextUtils.isEmpty(intent.getDataString())) {
			return "";
		} else {
			return intent.getDataString().substring(8);
		}
	}

	public static void registerReceiver(Context context) {
		if (instance == null) {
			instance = new AppInstallAndRemoveReceiver();
		}
		IntentFilter filter = new IntentFilter();
		// Package broadcasts carry a package: URI, so the filter needs this scheme or neither
		// action would match.
		filter.addDataScheme("package");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		// Reuses the single static instance, so unregisterReceiver can later remove the same
		// object.
		context.registerReceiver(instance, filter);
	}

	public static void unregisterReceiver(Context context) {
		if (instance != null) {
			context.unregisterReceiver(instance);
		}
	}

	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			
			EventMainThreadEntity entity=new EventMainThreadEntity();
			entity.setAction(Intent.ACTION_PACKAGE_ADDED);
			// The event is posted before the lookup, so subscribers hear of every install even
			// when addPackage returns null.
			EventBus.getDefault().post(entity);
			
			String packageName = getPackageNameFromIntent(intent);
			InstalledAppInfo info = InstalledAppManager.getInstance().addPackage(context, packageName);

			if (info != null) {
				FileDownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadedInfobyPackageName(packageName);
				// Only packages with a download record that has a downloadID count as installs
				// from this app for the install record and analytics reports.
				if (downloadInfo != null&&downloadInfo.downloadID!=null) {
					// 报告安装app的记录
					DownloadInstallRecordTask.getInstance().addInstallRecordInfo(packageName);
					// firebase统计
					FirebaseAnalyticsTools mFirebaseAnalyticsTools = new FirebaseAnalyticsTools(context);
					mFirebaseAnalyticsTools.setUpEvent(downloadInfo.itemID, downloadInfo.name, downloadInfo.sourceSize, downloadInfo.versionName, downloadInfo.version, downloadInfo.packageName, downloadInfo.downloadCount);
				}
				
				DownloadStatusManager.getInstance().onAppPackageAdded(packageName, info.versionCode);

				// Deleting the installed APK is on unless this preference has been set to false.
				if (SPManager.getInstance().getBoolean("apkfile.install.detele", true)) {
					DownloadManager.getInstance().removeDownloadedWithPackageName(packageName);
					FileUtils.deleteFile(info.filePath);
					
					// downloadInfo was fetched before the download record was removed, so its path
					// is still available. The media scan broadcast tells the system the file has
					// changed.
					if(downloadInfo!=null)
					{
						//notify the system synchronization
						String downloadedFilePath = FilePathManager.getDownloadedFilePath(downloadInfo);
		    			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,   Uri.parse("file://" + downloadedFilePath)));
					}
				}

				// The update check needs a package name; the downloaded and downloading checks run
				// regardless.
				if (!TextUtils.isEmpty(info.packageName)) {
					PalmplaySysService.startService(context, PalmplaySysService.ACTION_NOTIFICATION_CHECK_APP_UPDATE);
				}
				PalmplaySysService.startService(context, PalmplaySysService.ACION_NOTIFICATION_CHECK_APP_DOWNLOADED);
				PalmplaySysService.startService(context, PalmplaySysService.ACTION_NOTIFICATION_CHECK_APP_DOWNLOADING);
				LogUtils.v("AppInstallAndUninstallReceiver>>install:" + packageName);
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			String packageName = getPackageNameFromIntent(intent);
			InstalledAppInfo info = InstalledAppManager.getInstance().remove(packageName);

			// This check runs before the lookup result is tested, so the toast shows even if the
			// package was not tracked.
			if (context.getText(R.string.old_package_name).equals(packageName)) {
				Toast.makeText(context, context.getText(R.string.uninstall_old_version_success_tips), Toast.LENGTH_SHORT).show();
			}

			// Without a tracked entry there is no version code, so nothing else is updated.
			if (info == null) {
				LogUtils.e("can not found package " + packageName);
			} else {
				// Removed from both the online and the offline update caches, so neither still
				// lists an update for it.
				InstalledAppsUpdateCache.getInstance().remove(packageName);
				OfflineInstalledAppsUpdateCache.getInstance().remove(packageName);
				DownloadStatusManager.getInstance().onAppPackageRemoved(packageName, info.versionCode);
				PalmplaySysService.startService(context, PalmplaySysService.ACTION_NOTIFICATION_CHECK_APP_UPDATE);
				PalmplaySysService.startService(context, PalmplaySysService.ACION_NOTIFICATION_CHECK_APP_DOWNLOADED);
				PalmplaySysService.startService(context, PalmplaySysService.ACTION_NOTIFICATION_CHECK_APP_DOWNLOADING);
				LogUtils.v("AppInstallAndUninstallReceiver>>remove:" + packageName);
			}
		}
	}

}
