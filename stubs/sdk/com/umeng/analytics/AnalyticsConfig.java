// Stand-in for the Umeng analytics class com.umeng.analytics.AnalyticsConfig, written from the app's calls.
package com.umeng.analytics;

/** Analytics is not rebuilt: nothing is collected or sent. */
public class AnalyticsConfig {
	public static void setChannel(String channel) {
	}
}
