/*
 * Runs an Alipay top-up in two steps. PayOrderRequest asks the server for an order for the amount.
 * On success, the returned order id goes into the order parameter string, which is passed to the
 * Alipay SDK's PayTask on a new thread. PayTask blocks until the user finishes, so its result is
 * parsed on that thread and then posted to the main looper, where it is broadcast and handed to
 * the listener. The constructor's Activity is used for the failure toast, for PayTask and for the
 * broadcast.
 */
package com.telsario.groundnut.wheatreader.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.telsario.groundnut.wheatreader.bean.PayOrderInfo;
import com.telsario.groundnut.wheatreader.http.HttpComm;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.PayOrderRequest;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.math.BigDecimal;

/**
 * 支付宝充值：先在服务器生成订单，再交给支付宝SDK支付。
 */
public class AlipayTool {

	// 支付宝商户帐号
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";

	private Activity mActivity;
	/**
	 * Bound to the main looper, so results posted from the pay thread run on the UI thread,
	 * whichever thread built this tool.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AlipayTool(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Creates the order (paytype "alipay", Money in fen), then pays it with PayTask on a worker
	 * thread. The listener gets resultStatus and the whole result string on the main thread, and
	 * the pay result is broadcast: "9000" paid, "8000" being confirmed, "0" otherwise. If the
	 * order cannot be created only a toast is shown.
	 *
	 * @param money 金额，单位分
	 */
	public void pay(String id, final String subject, final String body, final int money,
			final AlipayListener listener) {
		// The amount goes to the server as a plain string of fen, so 600 is sent as "600".
		new PayOrderRequest().getOder(id, "alipay", subject, String.valueOf(money), PARTNER,
				new DataLoadedListener() {

					@Override
					public void onSuccess(String errcode, String msg, Object object) {
						PayOrderInfo order = (PayOrderInfo) object;
						startPay(getOrderInfo(order.orderid, subject, body, money), listener);
					}

					@Override
					public void onSuccess(String errcode, String msg, int pages, Object object) {
					}

					@Override
					public void onFailure(String errcode, String msg) {
						ToolUtil.Toast(mActivity, msg);
					}
				});
	}

	/**
	 * 支付宝订单信息：total_fee 以元为单位，例如 600 分为 "6.00"
	 */
	private String getOrderInfo(String orderId, String subject, String body, int money) {
		StringBuilder sb = new StringBuilder();
		// Every value is wrapped in double quotes and the pairs are joined with &, in the fixed
		// order below.
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller_id=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(orderId).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		// valueOf(money, 2) moves the decimal point two places, so 5 fen gives "0.05" and 1234
		// gives "12.34"; toPlainString keeps exponent notation out.
		sb.append("&total_fee=\"").append(BigDecimal.valueOf(money, 2).toPlainString()).append("\"");
		sb.append("&notify_url=\"").append(HttpComm.ALIPAY_CALLBACK).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		return sb.toString();
	}

	private void startPay(final String orderInfo, final AlipayListener listener) {
		new Thread() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment screen closes, so it must run off the main
				// thread; true asks the SDK to show its loading dialog.
				final String result = new PayTask(mActivity).pay(orderInfo, true);
				final String resultStatus = getResultStatus(result);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only the success and pending codes are broadcast as they are. Any other
						// status, including "" from a missing or malformed result, is broadcast as
						// PAY_FAIL.
						if (BroadcastComm.PAY_SUCCESS.equals(resultStatus)
								|| BroadcastComm.PAY_WAITTING.equals(resultStatus)) {
							BroadcastComm.sendPayResultBroadCast(mActivity, resultStatus);
						} else {
							BroadcastComm.sendPayResultBroadCast(mActivity, BroadcastComm.PAY_FAIL);
						}
						// The listener may be null; the broadcast above is sent either way.
						if (listener != null) {
							listener.payFinish(resultStatus, result);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 从 "resultStatus={9000};memo={...};result={...}" 取出 9000，取不到时为 ""
	 */
	private static String getResultStatus(String result) {
		// Trace: in "resultStatus={9000};memo={}" the key is found at 0, start becomes 14, the
		// first '}' after it is at 18, and substring(14, 18) gives "9000".
		String key = "resultStatus={";
		int start = result == null ? -1 : result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		// The search begins at start, so a '}' earlier in the string cannot end the match; if
		// there is no closing brace, the result is "".
		int end = result.indexOf('}', start);
		return end < 0 ? "" : result.substring(start, end);
	}
}
