/*
 * One payment method: a display name and a type string naming the channel.
 */
package com.telsario.groundnut.wheatreader.bean;

/**
 * 支付方式
 */
public class Payment {
	public String name;
	/** alipay、wechat */
	public String type;
}
