/*
 * One top-up record held as three strings that start empty, read through getters only.
 */
package com.telsario.groundnut.wheatreader.bean;

/**
 * 充值记录
 */
public class AddMoneyInfo {
	/** 充值金额 */
	private String money = "";
	/** 充值时间 */
	private String addtime = "";
	/** 支付方式名称 */
	private String paytypename = "";

	public String getMoney() {
		return money;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getPaytypename() {
		return paytypename;
	}
}
