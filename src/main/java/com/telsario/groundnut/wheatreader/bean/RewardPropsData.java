/*
 * Describes one reward prop, filled with Gson by RewardPropsListRequest from "list.item", and the
 * name constants hold prop display names. count and fee are ints, so a non-numeric value in the
 * reply fails the whole list parse.
 */
package com.telsario.groundnut.wheatreader.bean;

/**
 * 打赏道具
 */
public class RewardPropsData {
	/** 道具名称 */
	public static final String FAN_TUAN = "饭团";
	public static final String TANG_YUAN = "汤圆";
	public static final String ZONG_ZI = "粽子";
	public static final String JIANG_SHAN = "一统江山";
	public static final String MI_XIAN = "米线";
	public static final String MA_TUAN = "麻团";

	private String id = "";
	private String name = "";
	/** 数量 */
	private int count;
	/** 单价（米粒） */
	private int fee;
	/** 简介 */
	private String brief = "";

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public int getFee() {
		return fee;
	}

	public String getBrief() {
		return brief;
	}
}
