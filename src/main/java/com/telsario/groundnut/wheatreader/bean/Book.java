/*
 * Serializable book for the featured list, with public fields. Strings start empty and the three
 * counts start at zero, so an unset field reads as blank rather than null. The cover comes in
 * three sizes.
 */
package com.telsario.groundnut.wheatreader.bean;

import java.io.Serializable;

/**
 * 书籍（精选列表）
 */
public class Book implements Serializable {
	private static final long serialVersionUID = 1L;
	public String bookID = "";
	public String title = "";
	public String lageCover = "";
	public String smallCover = "";
	public String thumbCover = "";
	/** 分类名 */
	public String classname = "";
	public String author = "";
	public String tags = "";
	public String shortDesc = "";
	public String longDesc = "";
	/** 连载状态 */
	public String updateState = "";
	public String hits = "";
	public int commentCount = 0;
	public int favCount = 0;
	public int downLoadCount = 0;
	public String lastChapterCode = "";
	public String lastUpdateTime = "";
	public String wordsize = "";
	public String shortwordsize = "";
	/** 父id */
	public String fid = "";
}
