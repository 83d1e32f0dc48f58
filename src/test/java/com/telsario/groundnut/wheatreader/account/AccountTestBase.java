/*
 * Helpers for the account tests. notFirstStart writes the first-run preference as false so that a
 * start skips the guide, and home launches HomeActivity directly through an explicit intent.
 */
package com.telsario.groundnut.wheatreader.account;

import android.content.Intent;

import com.telsario.groundnut.wheatreader.AppTestBase;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.pzlibrary.utils.PreferenceUtil;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the account tests: a start past the first-run guide, Home. */
abstract class AccountTestBase extends AppTestBase {

	protected static void notFirstStart() {
		PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "app_first_come_in", false);
	}

	protected static HomeActivity home() {
		return launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
	}
}
