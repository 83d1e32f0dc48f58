// Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask, written from the app's calls.
package com.alipay.sdk.app;

import android.app.Activity;

/** No Alipay client or cashier page is behind this: every payment ends as cancelled by the user, never paid. */
public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
