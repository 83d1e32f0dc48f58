package com.telsario.groundnut.wheatreader.bean;

/**
 * 充值订单
 */
public class PayOrderInfo {
	/** 订单号 */
	public String orderid;
	/** "yes" 已支付 */
	public String status;
}
