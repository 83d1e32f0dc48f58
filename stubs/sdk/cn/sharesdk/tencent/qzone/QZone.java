// Stand-in for the ShareSDK class cn.sharesdk.tencent.qzone.QZone, written from the app's calls.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public QZone(Context context) {
		super(context, "QZone");
	}
}
