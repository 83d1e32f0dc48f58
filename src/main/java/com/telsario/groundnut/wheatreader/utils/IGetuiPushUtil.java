package com.telsario.groundnut.wheatreader.utils;

import android.content.Context;

import com.igexin.sdk.PushManager;

/**
 * 个推推送管理工具类
 *
 */
public class IGetuiPushUtil {
	
	
	/**
	 * 绑定别名
	 *
	 * @param isOpen  是否启动接收推送功能
	 * @param context 上下文环境
	 * @param userId  用户userid(作为别名)
	 */
	public static void bindAlias(Boolean isOpen, Context context, int userId) {
		if (isOpen) {
			PushManager.getInstance().turnOnPush(context);
		} else {
			PushManager.getInstance().turnOffPush(context);
		}
		// The alias is bound only when push is on; nothing here unbinds it when push is off.
		if (isOpen) {
			PushManager.getInstance().bindAlias(context, String.valueOf(userId));
		}
	}

}
