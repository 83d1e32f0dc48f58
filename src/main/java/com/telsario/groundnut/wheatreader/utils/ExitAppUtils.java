/*
 * Keeps one app-wide list of live activities: addActivity appends and delActivity removes the
 * first equal entry, so an activity added twice needs two removals.
 */
package com.telsario.groundnut.wheatreader.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录当前存活的Activity
 */
public class ExitAppUtils {

	private static ExitAppUtils instance = new ExitAppUtils();

	private final List<Activity> activities = new LinkedList<Activity>();

	private ExitAppUtils() {
	}

	public static ExitAppUtils getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void delActivity(Activity activity) {
		activities.remove(activity);
	}
}
