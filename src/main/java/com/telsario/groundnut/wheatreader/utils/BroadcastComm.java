/*
 * Holds the action names and extra keys the app's broadcasts use, with helpers that build and send
 * those intents and register receivers for them. Senders and receivers meet only through these
 * strings: a receiver registered through rigisterReceiver with ATTENTION_BROADCAST gets the
 * intents from sendAttentionBroadCast. Pay results use their own pair of methods.
 * sendPayResultBroadCast limits the intent to this app's package and puts the result code under
 * PAY_RESULT. rigisterPayResultReceiver registers its receiver as not exported where the platform
 * allows it.
 */
package com.telsario.groundnut.wheatreader.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class BroadcastComm {
	// 广播的Action标识
	public static final String BOOKSHELF_DELETE = "bookshelf_delete";
	
	public static final String EXIT_ACTIVITY_BROADCAST = "exit_activity_broascast";
	
	public static final String NERWORK_CHANGE_BROADCAST = "nerwork_change_broadcast";
	
	public static final String REFLESH_HOME_DATA = "reflesh_home_data";
	
	public static final String COMMENT_CHANGE = "comment_change";//评论
	
	// 发送关注广播的Action
	public static final String ATTENTION_BROADCAST = "attention_broadcast";
	
	public static final String GETUI_BROADCAST = "getui_broadcast";
	
	public static final String GRAB_REDENVELOPE_BROADCAST = "grab_redenvelope_broadcast";
	
	public static final String WAIT_GRAB_REDENVELOPE_BROADCAST = "wait_grab_redenvelope_broadcast";
	
	// 发送支付宝支付结果广播的Action
	public static final String PAY_RESULT_BROADCAST = "pay_result_broadcast";
	public static final String PAY_SUCCESS = "9000";         //订单支付成功
	public static final String PAY_WAITTING = "8000";        //正在处理中
	public static final String PAY_FAIL="0";         //订单支付失败
	
	// 发送广播的Intent携带数据标识字样
	public static final String PAY_RESULT = "pay_result";

	/**
	 * The caller owns the receiver and must unregister it with the same instance before the
	 * context is destroyed.
	 */
	public static void rigisterReceiver(Context mContext, String action,
			BroadcastReceiver mBroadcast) {
		// 注册广播通知
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(action);
		mContext.registerReceiver(mBroadcast, mIntentFilter);
	}

	public static void rigisterPayResultReceiver(Context mContext,
			BroadcastReceiver mBroadcast) {
		// 注册 支付结果广播通知
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(PAY_RESULT_BROADCAST);
		// Context.RECEIVER_NOT_EXPORTED exists only from API 33, so older versions fall back to
		// the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mBroadcast, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mBroadcast, mIntentFilter);
		}
	}

	public static void sendBroadCast(Context mContext, String action) {
		Intent mIntent = new Intent();
		mIntent.setAction(action);
		mContext.sendBroadcast(mIntent);
	}

	/**
	 * txt is the extra's key and extra is its value; a receiver has to read it back with the same
	 * key.
	 */
	public static void sendBroadCast(Context mContext, String action,
			String txt, String extra) {
		Intent mIntent = new Intent();
		mIntent.setAction(action);
		mIntent.putExtra(txt, extra);
		mContext.sendBroadcast(mIntent);
	}

	/**
	 * The action parameter is stored under PAY_RESULT as the result code, for example PAY_SUCCESS;
	 * the intent's action is always PAY_RESULT_BROADCAST.
	 */
	public static void sendPayResultBroadCast(Context mContext, String action) {
		Intent mIntent = new Intent();
		mIntent.setAction(PAY_RESULT_BROADCAST);
		mIntent.setPackage(mContext.getPackageName());
		mIntent.putExtra(PAY_RESULT, action);
		mContext.sendBroadcast(mIntent);
	}
	/**===发送书架变更广播===**/
	public static void sendBookshelfChangeBroadCast(Context mContext, String bid,int id,String name) {
		// Single and batch changes share the BOOKSHELF_DELETE action, so receivers tell them apart
		// by whether "bid" or "bids" is present.
		Intent itent=new Intent(BOOKSHELF_DELETE);
		itent.putExtra("bid", bid);
		itent.putExtra("flag", id);
		itent.putExtra("from", name);
		mContext.sendBroadcast(itent);
	}	
	/**===发送书架批量变更广播===**/
	public static void sendBookshelfChangeBroadCast(Context mContext, String[] bids,int id,String name) {
		Intent itent=new Intent(BOOKSHELF_DELETE);
		itent.putExtra("bids", bids);
		itent.putExtra("flag", id);
		itent.putExtra("from", name);
		mContext.sendBroadcast(itent);
	}	
	
	/**===发送关注广播===**/
	public static void sendAttentionBroadCast(Context mContext, String userId, String status) {
		// Receivers read "userId" and "status" as Strings under exactly these keys.
		Intent itent=new Intent(ATTENTION_BROADCAST);
		itent.putExtra("userId", userId);
		itent.putExtra("status", status);
		mContext.sendBroadcast(itent);
	}	
	
}
