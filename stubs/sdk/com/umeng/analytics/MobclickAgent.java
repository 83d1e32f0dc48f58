// Stand-in for the Umeng analytics class com.umeng.analytics.MobclickAgent, written from the app's calls.
package com.umeng.analytics;

import android.content.Context;

/** Analytics is not rebuilt: page visits are neither recorded nor sent. */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
