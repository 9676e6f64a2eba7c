/*
 * Holds the Messenger pair for a bound installer service; the connection callback wraps the
 * received binder as serviceMessenger for sending requests.
 */
package com.telnovel.install;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

public final class InstallServiceClient {
	public Messenger replyMessenger;
	public Messenger serviceMessenger;

	public ServiceConnection connection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			serviceMessenger = new Messenger(service);
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			
		}
	};

	public interface Callback {

	}

	public Callback callback;
}
