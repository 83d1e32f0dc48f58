// Stand-in for the ShareSDK class cn.sharesdk.framework.ShareSDK, written from the app's calls.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {
	/** Outcomes for setNextActionResultForTest. */
	public static final int RESULT_COMPLETE = 0;
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_CANCEL = 2;

	private static Context context;
	private static int nextOutcome = RESULT_COMPLETE;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** No web sign-in page is ever shown here, so there is no cookie to keep or drop. */
	public static void removeCookieOnAuthorize(boolean remove) {
	}

	public static Platform getPlatform(String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		}
		return null;
	}

	/**
	 * Test-only switch of this stand-in: the next showUser or share of any platform ends with
	 * RESULT_ERROR (onError) or RESULT_CANCEL (onCancel); later ones succeed again.
	 */
	public static void setNextActionResultForTest(int outcome) {
		nextOutcome = outcome;
	}

	static int takeNextOutcome() {
		int outcome = nextOutcome;
		nextOutcome = RESULT_COMPLETE;
		return outcome;
	}
}
