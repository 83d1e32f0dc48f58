/*
 * Immutable honor entry: a layout type, a label, a level and a count, all fixed in the
 * constructor, with no setters.
 */
package com.telsario.groundnut.wheatreader.bean;

/**
 * 荣誉
 */
public class HonorBean {
	/** 类型，决定条目布局 */
	private int type;
	private String text;
	/** 等级 */
	private int level;
	/** 数量 */
	private int count;

	public HonorBean(int type, String text, int level, int count) {
		this.type = type;
		this.text = text;
		this.level = level;
		this.count = count;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public int getLevel() {
		return level;
	}

	public int getCount() {
		return count;
	}
}
