/*
 * One top-up choice; id and goodsid start null, and isChecked holds local selection state.
 */
package com.telsario.groundnut.wheatreader.bean;

/**
 * 充值金额选项
 */
public class MoneyData {
	public String id;
	/** 话费支付计费点 */
	public String goodsid;
	/** 金额（分） */
	public int money;
	public int fee;
	/** 赠送米粒 */
	public int rfee;
	/** 是否选中（本地） */
	public boolean isChecked = false;
}
