/*
 * Runs a third-party platform login. authorize drops any valid account on the platform, registers
 * this object as its action listener and asks for the user's profile. The platform callbacks turn
 * each outcome for action code 8 into a Message for thirdHandler. The handler then calls the
 * stored ThirdLoginListener: a cancel or an error goes to thirdLoginFail, and a completion goes to
 * thirdLogin with the id, token, name and icon read from the platform's PlatformDb. mlistener is
 * shared state, so authorize must run before any callback arrives, and a second authorize replaces
 * the listener for all later callbacks.
 */
package com.telsario.groundnut.wheatreader.third;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import java.util.HashMap;

public class ThirdLogin implements PlatformActionListener {
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private ThirdLoginListener mlistener;

	public void authorize(Platform plat, ThirdLoginListener listener) {
		mlistener = listener;
		// Removing a valid account first means the profile request below starts without the stored
		// authorization.
		if (plat.isAuthValid()) {
			plat.removeAccount();
		}
		// The listener has to be set before showUser, or its results would not reach this object's
		// callbacks.
		plat.setPlatformActionListener(this);
		Log.d("plat.showUser", "sdaaaaaaaaaaaaaaaaa");

		plat.showUser(null);
	}

	public interface ThirdLoginListener {
		public void thirdLogin(String uid, String token, String name, String iconUrl);

		public void thirdLoginFail(Throwable e, int type);// 失败
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates this
	 * ThirdLogin, so mlistener is called on that thread and not on the platform's callback thread.
	 */
	Handler thirdHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_AUTH_CANCEL: {
					int type = msg.arg1;
					mlistener.thirdLoginFail(null, type);
				}
				break;
				case MSG_AUTH_ERROR: {
					Throwable e = (Throwable) msg.obj;
					int type = msg.arg1;
					mlistener.thirdLoginFail(e, type);
				}
				break;
				case MSG_AUTH_COMPLETE: {
					PlatformDb pdb = (PlatformDb) msg.obj;
					mlistener.thirdLogin(pdb.getUserId(), pdb.getToken(), pdb.getUserName(), pdb.getUserIcon());
				}
				break;
			}
		}
	};

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Only action code 8 is forwarded, here and in onComplete and onError; the listener hears
		// nothing for any other code.
		if (arg1 == 8) {
			Message msg = new Message();
			msg.what = MSG_AUTH_CANCEL;
			msg.arg1 = arg1;
			thirdHandler.sendMessage(msg);
			Log.d("onCancel", msg.obj + "--------------------onCancel");
		}

	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		if (arg1 == 8) {
			PlatformDb db = arg0.getDb();
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = db;
			thirdHandler.sendMessage(msg);
			Log.d("onComplete", arg2.toString() + "--------------------onComplete");
		}
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		if (arg1 == 8) {
			Message msg = new Message();
			msg.what = MSG_AUTH_ERROR;
			msg.arg1 = arg1;
			msg.obj = arg2;
			thirdHandler.sendMessage(msg);
			Log.d("onError", arg2.toString() + "--------------------onError");
		}
		// The stack trace is printed for every error, including codes that were not forwarded.
		arg2.printStackTrace();
	}
}
