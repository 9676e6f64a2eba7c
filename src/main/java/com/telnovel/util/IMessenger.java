package com.telnovel.util;

/**
 * Callback from an adapter, holder or view back to the screen that owns it; the objects are
 * whatever that sender passes (a message code, a FileDownloadInfo, ...).
 */
public interface IMessenger {

	void onMessenger(Object... objects);
}
