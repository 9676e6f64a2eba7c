/*
 * Closes the given activity when the system broadcasts ACTION_MEDIA_SHARED for a file-scheme URI.
 * The constructor registers the receiver on that activity, so unRegisterReceiver must be called
 * before the activity goes away.
 */
package com.telnovel.palmplay.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AppExitBroadcastReceiver extends BroadcastReceiver {

	public AppExitBroadcastReceiver(Activity activity){
		this.activity = activity;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SHARED);
		filter.addDataScheme("file");
		this.activity.registerReceiver(this,filter);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
	public void unRegisterReceiver(){
		activity.unregisterReceiver(this);
	}
	private Activity activity;
}
