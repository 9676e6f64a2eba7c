package com.telnovel.palmplay.receivers;

/**
 * Hands a broadcast that BaseAtyReceiver got (context, intent) on to the activity that registered it.
 */
public interface OnReceiverCallback {

	void onReceiver(Object... objects);
}
