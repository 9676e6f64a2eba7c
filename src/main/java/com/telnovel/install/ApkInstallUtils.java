/*
 * Starts installation of a downloaded APK in one of two ways. It can send a request message to an
 * installer service through the static InstallServiceClient, or, when that service is not
 * available, open the system package installer. installSilently also reports the installing state
 * to the download code on the right thread and records when the app's own package is being
 * updated.
 */
package com.telnovel.install;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.download.DownloadHandler;
import com.telnovel.palmplay.download.DownloadService;
import com.telnovel.palmplay.download.DownloadStatusManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.util.log.LogUtils;

import java.io.File;

public final class ApkInstallUtils {
    /**
     * Time of the last install request, updated on every installSilently call.
     */
    static long lastInstallTime = System.currentTimeMillis();
	
    private static InstallServiceClient service;
    
    public static void clearService() {
		service = null;
	}
    
    public static void promptInstall(String apkFilePath) {
    	if (apkFilePath != null) {
    		File apkFile = new File(apkFilePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //对目标应用临时授权该Uri所代表的文件。
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //将File对象转换为Uri并赋值给intent 。
                Uri apkUri = FileProvider.getUriForFile(PalmplayApplication.getAppInstance(), "com.hzay.market.fileprovider", apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
    		// Default option: we open the file
    		if (PalmplayApplication.getAppInstance().getPackageManager().queryIntentActivities(intent, 0).size() > 0) //避免没安装应用程序的情况崩溃
    			PalmplayApplication.getAppInstance().startActivity(intent);
    	}
    }
    
    /**
     * Returns true when the request took the service path, even if sending failed, and false when
     * the system installer prompt was used.
     */
    public static boolean installSilently(String apkFilePath,String packageName) {
		boolean status = true;
    	ApkInstallUtils.lastInstallTime = System.currentTimeMillis();
		if (isServiceAvailable() && service != null) {
			final InstallServiceClient client = service;
			// The request carries what 0 and, in a Bundle, the APK path and package name; replyTo
			// lets the service answer through the client's reply Messenger.
			final Message message = Message.obtain(null, 0);
			final Bundle data = new Bundle();
			data.putString("apkFilePath", apkFilePath);
			data.putString("packageName", packageName);
			message.setData(data);
			message.replyTo = client.replyMessenger;
			
			if (client.serviceMessenger != null) {
				try {
					client.serviceMessenger.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// On the main thread the download status is updated directly; from any other thread it
			// is posted to the download handler.
			if(null!= Looper.myLooper() && Looper.myLooper() == Looper.getMainLooper()){
				DownloadStatusManager.getInstance().onAppSilentInstalling(packageName);
				LogUtils.e("ApkInstallUtils", "主线程调用:"+ApkInstallUtils.lastInstallTime);
			}else{
				//子线程设置安装状态
				Message handlerMsg = new Message();
				handlerMsg.what = DownloadService.MSG_APP_SILENT_INSTALLING;
				handlerMsg.obj = packageName;
				DownloadHandler.getInstance().getHandler().sendMessage(handlerMsg);
				LogUtils.e("ApkInstallUtils", "子线程调用"+ApkInstallUtils.lastInstallTime);
			}
			if (!TextUtils.isEmpty(packageName) && TextUtils.equals(packageName,PalmPlayVersionManager.getMyPackageName())) {
				PalmPlayVersionManager.getInstance().setInstalling(true);
			}
		} else {
			promptInstall(apkFilePath);
			status = false;
		}
		// The update source for the app's own package is stored on both paths.
		if (!TextUtils.isEmpty(packageName)) {
			if (TextUtils.equals(packageName,PalmPlayVersionManager.getMyPackageName())) {
				SPManager.getInstance().putString("oldclient_update_from", "ItemUpdate");
			}
		}
		return status;
    }
    
    static boolean serviceChecked = false;
    
    static boolean serviceAvailable = false;

    /**
     * The check runs on the first call only, and later calls return the stored result. That result
     * needs the updater package installed and service non-null at the first call; if the package
     * lookup throws, it stays false.
     */
    public static boolean isServiceAvailable() {
    	if (!serviceChecked) {
    		serviceChecked = true;
    		final PackageManager pm = PalmplayApplication.getAppInstance().getPackageManager();
    		try {
    			PackageInfo pi = pm.getPackageInfo("com.transsion.appupdate", PackageManager.GET_ACTIVITIES);
    			if (pi != null && service != null) {
    				serviceAvailable = true;
				} else {
					serviceAvailable = false;
				}
			} catch (Exception e) {
				// package not installed: keep the previous state
			}
    	}
    	
		return serviceAvailable;
	}
}
