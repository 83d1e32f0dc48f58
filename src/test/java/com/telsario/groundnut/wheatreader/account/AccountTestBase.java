package com.telsario.groundnut.wheatreader.account;

import android.content.Intent;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.AppTestBase;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.dao.UserDao;
import com.telsario.pzlibrary.utils.PreferenceUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

/** Helpers of the account tests: a signed-in user, the toast shown, Home without the first-run guide. */
abstract class AccountTestBase extends AppTestBase {

	protected static void notFirstStart() {
		PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "app_first_come_in", false);
	}

	protected static HomeActivity home() {
		return launch(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
	}

	/** Home with the Me tab chosen and shown. */
	protected static HomeActivity meTab() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.rbMe).performClick();
		waitFor(() -> home.findViewById(R.id.tv_nologinid) != null);
		return home;
	}
}
