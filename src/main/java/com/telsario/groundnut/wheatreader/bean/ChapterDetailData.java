/*
 * One chapter's server detail: identity, price, word count, flags, a link to the text and the
 * codes of the chapters before and after it. Only the neighbour codes have setters, so they can be
 * filled in after the object is built; all other fields are read-only.
 */
package com.telsario.groundnut.wheatreader.bean;

/**
 * 章节详情（Product/Chapter/Read.aspx 的 detail）
 */
public class ChapterDetailData {
	/** isRead、isfree 的取值 */
	public static final String read_yes = "yes";
	public static final String read_no = "no";

	private String id = "";
	private String novelid = "";
	private String chapterCode = "";
	private String chapterName = "";
	/** 章节正文的下载地址 */
	private String content = "";
	/** 章节价格 */
	private int fee = 0;
	/** 字数 */
	private String wordsize = "";
	/** 是否免费章节 */
	private String isfree = "";
	/** 是否可读（已购买或免费） */
	private String isRead = "";
	private String preChapterCode = "";
	private String nextChapterCode = "";

	public String getId() {
		return id;
	}

	public String getNovelid() {
		return novelid;
	}

	public String getChapterCode() {
		return chapterCode;
	}

	public String getChapterName() {
		return chapterName;
	}

	public String getContent() {
		return content;
	}

	public int getFee() {
		return fee;
	}

	public String getWordsize() {
		return wordsize;
	}

	public String getIsfree() {
		return isfree;
	}

	public String getIsRead() {
		return isRead;
	}

	public String getPreChapterCode() {
		return preChapterCode;
	}

	public void setPreChapterCode(String preChapterCode) {
		this.preChapterCode = preChapterCode;
	}

	public String getNextChapterCode() {
		return nextChapterCode;
	}

	public void setNextChapterCode(String nextChapterCode) {
		this.nextChapterCode = nextChapterCode;
	}
}
