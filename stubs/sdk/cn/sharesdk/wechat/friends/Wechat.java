// Stand-in for the ShareSDK class cn.sharesdk.wechat.friends.Wechat, written from the app's calls.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public Wechat(Context context) {
		super(context, "Wechat");
	}
}
