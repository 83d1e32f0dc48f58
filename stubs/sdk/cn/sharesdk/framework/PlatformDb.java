// Stand-in for the ShareSDK class cn.sharesdk.framework.PlatformDb, written from the app's calls.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored account of one platform. Kept in SharedPreferences per platform name, so every
 * Platform object of that name sees the same account, as with the SDK.
 */
public class PlatformDb {
	private final SharedPreferences sp;

	PlatformDb(Context context, String platformName) {
		sp = context.getSharedPreferences("sharesdk_db_" + platformName, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return sp.getString("userId", "");
	}

	public String getToken() {
		return sp.getString("token", "");
	}

	public String getUserName() {
		return sp.getString("userName", "");
	}

	public String getUserIcon() {
		return sp.getString("userIcon", "");
	}

	boolean isValid() {
		return sp.getString("token", "").length() > 0;
	}

	/** Stores the account the stand-in login makes up, derived only from the platform name. */
	void saveAccount(String platformName) {
		String id = Integer.toString(platformName.hashCode() & 0x7fffffff);
		sp.edit().putString("userId", id).putString("token", "token_" + platformName + "_" + id)
				.putString("userName", platformName + "_user_" + id)
				.putString("userIcon", "http://avatar." + platformName.toLowerCase() + ".example/" + id + ".png")
				.apply();
	}

	void clear() {
		sp.edit().clear().apply();
	}
}
