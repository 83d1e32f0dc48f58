/*
 * One reward record: the book name, how many props of which kind, and when. Read through getters
 * only, with empty or zero defaults.
 */
package com.telsario.groundnut.wheatreader.bean;

/**
 * 消费（打赏）记录
 */
public class CostInfo {
	/** 打赏的作品名 */
	private String novel_name = "";
	/** 道具数量 */
	private int props_count = 0;
	/** 道具名称 */
	private String props_name = "";
	/** 打赏时间 */
	private String addtime = "";

	public String getNovel_name() {
		return novel_name;
	}

	public int getProps_count() {
		return props_count;
	}

	public String getProps_name() {
		return props_name;
	}

	public String getAddtime() {
		return addtime;
	}
}
