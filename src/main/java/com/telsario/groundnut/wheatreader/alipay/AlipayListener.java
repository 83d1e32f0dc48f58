package com.telsario.groundnut.wheatreader.alipay;

/**
 * 支付宝支付结果回调，在主线程调用
 */
public interface AlipayListener {

	/**
	 * @param resultStatus 支付宝返回的 resultStatus，"9000" 为支付成功
	 * @param result       支付宝返回的完整结果串
	 */
	void payFinish(String resultStatus, String result);
}
