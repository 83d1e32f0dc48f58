package com.telsario.groundnut.wheatreader.utils;

import android.app.Activity;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.PayOrderInfo;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.http.HttpComm;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.GetUserInfoRequest;
import com.telsario.groundnut.wheatreader.http.request.OrderStatusRequest;
import com.telsario.groundnut.wheatreader.http.request.PayOrderRequest;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 现在支付（ipaynow）充值：支付宝、微信通道。
 */
public class NowPayUtil {

	/**
	 * Creates the order on the server, then hands it to the ipaynow plugin. When the plugin answers,
	 * the server is asked whether the order is paid: if so the user (and balance) is reloaded and
	 * "9000" is broadcast as the pay result; otherwise, or when the order cannot be created, a toast
	 * and "0".
	 *
	 * @param rfcId          充值项id，可为null
	 * @param payType        "paynow_alipay" | "paynow_wechat"
	 * @param money          金额，单位分
	 * @param merchantId     "1111" 支付宝 | "3333" 微信
	 * @param payChannelType "12" 支付宝 | "13" 微信
	 */
	public static void gotoPay(final Activity act, String rfcId, String payType,
			final String money, String merchantId, final String payChannelType) {
		IpaynowPlugin.getInstance().init(act);
		new PayOrderRequest().getOder(rfcId, payType, "花生充值", money, merchantId,
				new DataLoadedListener() {

					@Override
					public void onSuccess(String errcode, String msg, Object object) {
						PayOrderInfo order = (PayOrderInfo) object;
						IpaynowPlugin.getInstance().setCallResultReceiver(new PayResult(act, order.orderid));
						IpaynowPlugin.getInstance().pay(
								getOrderInfo(order.orderid, money, payChannelType));
					}

					@Override
					public void onSuccess(String errcode, String msg, int pages, Object object) {
					}

					@Override
					public void onFailure(String errcode, String msg) {
						ToolUtil.Toast(act, msg);
						BroadcastComm.sendPayResultBroadCast(act, BroadcastComm.PAY_FAIL);
					}
				});
	}

	/**
	 * The plugin's order string: key=value pairs sorted by key and joined with "&". The plugin
	 * account and the signature are not part of this client.
	 */
	private static String getOrderInfo(String orderId, String money, String payChannelType) {
		String startTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		return "mhtCharset=UTF-8"
				+ "&mhtCurrencyType=156"
				+ "&mhtOrderAmt=" + money
				+ "&mhtOrderDetail=米粒充值"
				+ "&mhtOrderName=花生充值"
				+ "&mhtOrderNo=" + orderId
				+ "&mhtOrderStartTime=" + startTime
				+ "&mhtOrderType=01"
				+ "&notifyUrl=" + HttpComm.PAYNOW_NOTIFY_URL
				+ "&payChannelType=" + payChannelType;
	}

	/**
	 * respCode: "00" 成功, "01" 失败, "02" 取消, "03" 未知
	 */
	private static class PayResult implements ReceivePayResult {
		private Activity act;
		private String orderId;

		PayResult(Activity act, String orderId) {
			this.act = act;
			this.orderId = orderId;
		}

		/**
		 * The plugin's answer is only the phone's view; the order is paid when the server holds it
		 * paid (the platform's notice to notifyUrl marks it), so the server is asked.
		 */
		@Override
		public void onIpaynowTransResult(final ResponseParams responseParams) {
			new OrderStatusRequest().getOrderDetai(orderId, new OrderStatusRequest.OrderListener() {
				@Override
				public void refult(int errCode, String errMsg, PayOrderInfo orderInfo, int totalFee) {
					result(responseParams, orderInfo != null && "yes".equals(orderInfo.status));
				}
			});
		}

		private void result(ResponseParams responseParams, boolean paid) {
			String respCode = responseParams.respCode;
			if (paid) {
				// Paid: the balance is reloaded before the result goes out. If the reload fails
				// the payment still counts, as for WeChat (WXPayEntryActivity).
				new GetUserInfoRequest().getUser(new GetUserInfoRequest.GetUserInfoListener() {
					@Override
					public void success(int code, UserInfo user) {
						if (code == 1) {
							ChatReaderApplication.userInfo = user;
						}
						ToolUtil.Toast(act, "充值成功");
						BroadcastComm.sendPayResultBroadCast(act, BroadcastComm.PAY_SUCCESS);
					}

					@Override
					public void fail(int code, String msg) {
						ToolUtil.Toast(act, "充值成功,请稍后刷新您的用户信息确认是否到账");
						BroadcastComm.sendPayResultBroadCast(act, BroadcastComm.PAY_SUCCESS);
					}
				});
			} else {
				if ("02".equals(respCode)) {
					ToolUtil.Toast(act, "支付已取消");
				} else {
					ToolUtil.Toast(act, "支付失败:" + responseParams.respMsg);
				}
				BroadcastComm.sendPayResultBroadCast(act, BroadcastComm.PAY_FAIL);
			}
		}
	}
}
