/*
 * Reacts to connectivity broadcasts. onReceive runs checkNetWork, then tells the application
 * whether the active network is connected. checkNetWork resumes or pauses downloads only on
 * transitions into or out of UNAVAILABLE. It detects these by reading the last state stored in
 * PhoneDeviceInfo before acting and writing the current state at the end. isGPRSNetwork classifies
 * the current network, and sendBroadcastRestart broadcasts a timestamped restart action.
 */
package com.telnovel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.download.DownloadManager;
import com.telnovel.palmplay.manager.PalmPlayNetworkDownloadStateManager;
import com.telnovel.palmplay.manager.PalmPlayVersionManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.network.NetworkActions;
import com.hzay.market.R;

public class NetStateReceiver extends BroadcastReceiver {
	public static String NETWORK_STATUS_CHANGE = NetworkActions.ACTION_PREFIX
			+ "NetStateReceiver.network.status.change";

	/**
	 * The restart action and the extra keys carried by the intent from sendBroadcastRestart.
	 */
	public static final String NETWORK_CHANGED_RESTART_ACTION = NetworkActions.ACTION_PREFIX + "network.changed.application.restart";
	public static final String NETWORK_CHANGED_RESTART_TIME = NetworkActions.ACTION_PREFIX + ".restart.time";
	public static final String NETWORK_CHANGED_RESTART_CHECK_BACKGROUND = NetworkActions.ACTION_PREFIX + ".check.background";


	/**
	 * nameError only decides whether a disconnect toast may show, and the toast appears only while
	 * the app is not in the background.
	 */
	public static void checkNetWork(Context mContext, boolean nameError) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// connected one of connection

		if (activeNetInfo != null
				&& activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
			// The version-update retry runs only after the online main screen has finished
			// creating.
			if (PalmPlayNetworkDownloadStateManager.getInstance().isOnlineMainCreateFinish()) {
				PalmPlayVersionManager.getInstance().updateRetry(PalmplayApplication.getAppInstance());
			}

			// Download handling below runs only on a transition from UNAVAILABLE to connected.
			if (PhoneDeviceInfo.getLastNetworkState() == NetworkState.UNAVAILABLE) {
				// On a non-Wi-Fi connection with Wi-Fi-only downloading enabled, paused downloads
				// are not restarted. Instead a tip is broadcast, or deferred to onResume if the
				// main screen is not ready.
				if (NetworkUtils.getNetworkState(mContext) != NetworkState.WIFI
						&& PalmPlayNetworkDownloadStateManager.isWifiDownloadOnly()) {
					if (DownloadManager.getInstance().isExistWifiLostPause()) {
						if (PalmPlayNetworkDownloadStateManager.getInstance().isOnlineMainCreateFinish()) {

							PalmPlayNetworkDownloadStateManager.sendBroadcastGPRSRestoreConnectedDownloadTip();
						} else {

							PalmPlayNetworkDownloadStateManager.getInstance().setNeedCheckGPRSNetworkRestoreConnectedStartdownloadOnResume(true);
						}
					}
				} else {
					// Otherwise, on Wi-Fi or with Wi-Fi-only off, downloads restart at once.
					DownloadManager.getInstance().networkConnectedStartdownload();
				}
			}
		} else {
			// connection failed
			if (!PhoneDeviceInfo.isBackgrounder() && nameError) {
				Toast.makeText(mContext, R.string.tips_network_disconnected_2,
						Toast.LENGTH_SHORT).show();
			}
			// Downloads are paused only on the first disconnect; repeated disconnect broadcasts do
			// not pause again.
			if (PhoneDeviceInfo.getLastNetworkState() != NetworkState.UNAVAILABLE) {
				DownloadManager.getInstance().networkLostPausedownload();
			}
		}
		// Must run last so the next call compares against the state seen now.
		PhoneDeviceInfo.setLastNetworkState(NetworkUtils.getNetworkState(mContext));
	}

	/**
	 * 是否是2G/3G/4G等移动网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isGPRSNetwork(Context context) {

		// True for GNET, 2G, 3G and 4G; false for WIFI, UNAVAILABLE or a null state.
		boolean isNetwork = false;
		NetworkState netWorkState = NetworkUtils.getNetworkState(context);
		if (netWorkState != null) {
			switch (netWorkState) {
			case GNET:
			case NET_2G:
			case NET_3G:
			case NET_4G:
				isNetwork = true;
				break;

			case WIFI:
			case UNAVAILABLE:

			default:
				isNetwork = false;
				break;
			}
		}

		return isNetwork;
	}


    public static void sendBroadcastRestart(boolean isCheckBackground){
        Intent intent = new Intent(NETWORK_CHANGED_RESTART_ACTION);
        // One timestamp goes into two extras and SPManager, so a receiver can match the broadcast
        // against the saved time.
        long millis = System.currentTimeMillis();
        intent.putExtra(NETWORK_CHANGED_RESTART_ACTION,millis);
        intent.putExtra(NETWORK_CHANGED_RESTART_TIME,millis);
        intent.putExtra(NETWORK_CHANGED_RESTART_CHECK_BACKGROUND,isCheckBackground);
        SPManager.getInstance().setRouteChangeCurrentTimeMillis(millis);
        PalmplayApplication.getAppInstance().sendBroadcast(intent);
    }



	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Only CONNECTIVITY_ACTION is handled. Both branches pass false for nameError, so no toast
		// comes from here.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			boolean isNetRight = false;
			// connected one of connection


			if (activeNetInfo != null
					&& activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
				isNetRight = true;
				checkNetWork(context, false);
				PalmplayApplication.getPalmplayApplicationInstance().onNetworkChange(isNetRight);
			} else {

				checkNetWork(context, false);
				PalmplayApplication.getPalmplayApplicationInstance().onNetworkChange(isNetRight);
			}
		}
	}

}
