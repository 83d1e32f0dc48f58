// Stand-in for the Getui SDK class com.igexin.sdk.PushManager, written from the app's calls.
package com.igexin.sdk;

import android.content.Context;

/** No push service runs behind this; it only keeps whether push is turned on (on by default). */
public class PushManager {
	private static final PushManager instance = new PushManager();
	private boolean pushOn = true;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
	}

	public void turnOnPush(Context context) {
		pushOn = true;
	}

	public void turnOffPush(Context context) {
		pushOn = false;
	}

	/** Accepted only while push is on; nothing is sent anywhere. */
	public boolean bindAlias(Context context, String alias) {
		return pushOn;
	}
}
