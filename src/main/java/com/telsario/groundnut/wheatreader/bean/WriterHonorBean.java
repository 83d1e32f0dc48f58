/*
 * Holds one author honor level with its count, which is kept as a string; unset values are 0 and
 * null.
 */
package com.telsario.groundnut.wheatreader.bean;

/**
 * 作者荣誉
 */
public class WriterHonorBean {
	/** 等级 */
	private int level;
	/** 数量 */
	private String count;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
