/*
 * Serializable level record whose private fields are read and written only through plain getters
 * and setters. level starts at 0, and levelname and levelicon stay null until their setters run.
 */
package com.telsario.groundnut.wheatreader.bean;

import java.io.Serializable;

/**
 * 等级信息
 */
public class UserLevelInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int level;

	private String levelname;

	private String levelicon;

	public int getLevel() {
        int level = this.level;
        return level;
	}

	public String getLevelicon() {
		return levelicon;
	}

	public String getLevelname() {
		return levelname;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLevelicon(String levelicon) {
		this.levelicon = levelicon;
	}

	public void setLevelname(String levelname) {
		this.levelname = levelname;
	}
}
