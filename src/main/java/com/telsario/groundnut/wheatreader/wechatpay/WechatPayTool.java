/*
 * Runs a WeChat recharge in two steps: pay() asks the server for an order through PayOrderRequest,
 * and on success sendPayReq builds a signed PayReq from the returned order id and hands it to the
 * WeChat SDK. The singleton's api and mContext are set only by init, so init must come before pay,
 * and a later init replaces them. A failed order only shows a toast; no result is broadcast from
 * here.
 */
package com.telsario.groundnut.wheatreader.wechatpay;

import android.app.Activity;
import android.content.Context;

import com.telsario.groundnut.wheatreader.bean.MoneyData;
import com.telsario.groundnut.wheatreader.bean.PayOrderInfo;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.PayOrderRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

/**
 * 微信充值：先在服务器生成订单，再向微信发起支付。结果由 wxapi.WXPayEntryActivity 接收。
 */
public class WechatPayTool {

	private static WechatPayTool instance;

	private Context mContext;
	private IWXAPI api;

	private WechatPayTool() {
	}

	public static synchronized WechatPayTool getInstance() {
		if (instance == null) {
			instance = new WechatPayTool();
		}
		return instance;
	}

	/**
	 * 注册到微信，须在 pay 之前调用
	 */
	public void init(Activity activity) {
		mContext = activity.getApplicationContext();
		// The same app id is used to create and register the api that sendPayReq later sends
		// through.
		api = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID);
		api.registerApp(Constants.APP_ID);
	}

	/**
	 * Creates the order (paytype "wechat", Money in fen) and sends its order id to WeChat as the
	 * prepay id. If the order cannot be created only a toast is shown.
	 */
	public void pay(MoneyData money) {
		new PayOrderRequest().getOder(money.id, "wechat", "微信充值", money.money + "",
				Constants.MCH_ID, new DataLoadedListener() {

					@Override
					public void onSuccess(String errcode, String msg, Object object) {
						// The server's order id goes to WeChat as the prepay id.
						sendPayReq(((PayOrderInfo) object).orderid);
					}

					@Override
					public void onSuccess(String errcode, String msg, int pages, Object object) {
					}

					@Override
					public void onFailure(String errcode, String msg) {
						ToolUtil.Toast(mContext, msg);
					}
				});
	}

	private void sendPayReq(String prepayId) {
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		// The nonce is the MD5 digest of a random long's decimal text, so each request gets a
		// fresh value.
		req.nonceStr = MD5.getMessageDigest(String.valueOf(new SecureRandom().nextLong()).getBytes());
		// Seconds, not milliseconds: for example 12345678 ms gives "12345".
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// Signing must come last, after every field it covers has been set.
		req.sign = sign(req);
		api.sendReq(req);
	}

	/**
	 * 微信支付签名：参数按名称排序拼接，再加 key=API_KEY，取MD5并转大写
	 */
	private String sign(PayReq req) {
		// Field names are lowercase and in alphabetical order with key appended last; changing the
		// order or a name changes the digest.
		String s = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package="
				+ req.packageValue + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId
				+ "&timestamp=" + req.timeStamp + "&key=" + Constants.API_KEY;
		return MD5.getMessageDigest(s.getBytes()).toUpperCase();
	}
}
