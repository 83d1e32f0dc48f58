// Stand-in for the ShareSDK class cn.sharesdk.framework.Platform, written from the app's calls.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * One sharing/sign-in platform. No client or web page is opened: sign-in makes up an account from
 * the platform name and succeeds, unless a test asked ShareSDK.setNextActionResultForTest for an
 * error or a cancel. Results reach the listener posted to the main looper, not inside the call.
 */
public abstract class Platform {
	public static final int SHARE_WEBPAGE = 4;

	// The SDK's action codes as the listener receives them.
	private static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
		this.db = new PlatformDb(context, name);
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isAuthValid() {
		return db.isValid();
	}

	public void removeAccount() {
		db.clear();
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** Signs in first when no account is stored, then answers with the user's profile. */
	public void showUser(String account) {
		HashMap<String, Object> res = null;
		int outcome = ShareSDK.takeNextOutcome();
		if (outcome == ShareSDK.RESULT_COMPLETE) {
			if (!db.isValid()) {
				db.saveAccount(name);
			}
			res = new HashMap<String, Object>();
			res.put("id", db.getUserId());
			res.put("nickname", db.getUserName());
			res.put("icon", db.getUserIcon());
		}
		deliver(ACTION_USER_INFOR, outcome, res);
	}

	/** Signs in first when no account is stored, as the SDK does, then reports the share as sent. */
	public void share(ShareParams params) {
		int outcome = ShareSDK.takeNextOutcome();
		if (outcome == ShareSDK.RESULT_COMPLETE && !db.isValid()) {
			db.saveAccount(name);
		}
		deliver(ACTION_SHARE, outcome, new HashMap<String, Object>());
	}

	private void deliver(final int action, final int outcome, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (outcome == ShareSDK.RESULT_ERROR) {
					l.onError(Platform.this, action, new Throwable(name + " action " + action + " failed"));
				} else if (outcome == ShareSDK.RESULT_CANCEL) {
					l.onCancel(Platform.this, action);
				} else {
					l.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String imageUrl;
		private String imagePath;
		private String site;
		private String siteUrl;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
