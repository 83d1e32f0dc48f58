/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent hand the intent to the IWXAPI, which
 * calls back onReq or onResp. For a payment response, success refreshes the user's balance behind
 * a progress dialog, shows the gain, broadcasts "9000" and closes; failure shows an alert whose
 * button broadcasts "0" and closes. The dialog field is shared by the request callbacks and
 * onDestroy.
 */
package com.telsario.groundnut.wheatreader.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.http.request.GetUserInfoRequest;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	/* 微信充值请求金额 */
	private String reqMoney;
	/**
	 * Set only on the success path; onDestroy dismisses it so it is not left showing if the
	 * activity goes away while the request is pending.
	 */
	ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return this newer intent before the SDK handles
		// it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		Log.d(TAG, "onPayFinish, openId = " + resp.openId);
		Log.d(TAG, "onPayFinish, errCode = ");

		// 5: 微信支付回调
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {// 支付成功,刷新余额
				dialog = ProgressDialog.show(this, "提示", "充值成功,正在刷新支付金额....");
				new GetUserInfoRequest().getUser(new GetUserInfoRequest.GetUserInfoListener() {

					@Override
					public void fail(int code, String msg) {
						// The payment itself succeeded and only the balance refresh failed, so
						// "9000" is still broadcast.
						BroadcastComm.sendPayResultBroadCast(WXPayEntryActivity.this, "9000");
						if (dialog != null) {
							dialog.dismiss();
						}
						finish();
					}

					@Override
					public void success(int code, UserInfo data) {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (code == 1) {// 刷新余额成功
							// The old fee must be read before userInfo is replaced, or the
							// difference is always 0; old 100 and new 150 shows 50. This also
							// requires ChatReaderApplication.userInfo to be non-null.
							int oldcoin = ChatReaderApplication.userInfo.fee;
							ChatReaderApplication.userInfo= data;
							int currentcoin = ChatReaderApplication.userInfo.fee - oldcoin;
							ToolUtil.Toast(WXPayEntryActivity.this, "你的米仓共增加"+currentcoin+"米粒");
							BroadcastComm.sendPayResultBroadCast(WXPayEntryActivity.this, "9000");
						} else {// 刷新余额失败
							// A reply whose code is not 1 still counts as paid, so the same "9000"
							// result is sent.
							ToolUtil.Toast(WXPayEntryActivity.this, "充值成功,由于网络延迟问题,请您稍后刷新您的用户信息确认是否到账");
							BroadcastComm.sendPayResultBroadCast(WXPayEntryActivity.this, "9000");
						}

						finish();
					}
				});

			} else {
				// A nonzero errCode covers every unsuccessful payment result, including a
				// cancelled one.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("微信支付");
				builder.setMessage("微信充值失败!");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						BroadcastComm.sendPayResultBroadCast(WXPayEntryActivity.this, "0");
						finish();
					}
				});
				// Without a cancel path the OK button is the only way out, so "0" is always
				// broadcast before finishing.
				builder.setCancelable(false);
				builder.show();
			}
		}
	}
}
