/*
 * Read-only book entry from the server bookmark list: the book's identity and covers, author,
 * description, update status, the chapter and position reached, and the chapter totals. Every
 * field is a string that starts empty, and there are no setters.
 */
package com.telsario.groundnut.wheatreader.bean;

/**
 * 书签（服务端书架）中的书籍
 */
public class NovelInfo {
	private String novelid = "";
	private String novelname = "";
	private String large_cover = "";
	private String small_cover = "";
	private String thumb_cover = "";
	private String updatestatus = "";
	/** 阅读到的章节 */
	private String chaptercode = "";
	/** 阅读位置 */
	private String position = "";
	/**
	 * chapter_total and chapter_count are kept as two separate strings, with no conversion between
	 * them.
	 */
	private String chapter_total = "";
	private String chapter_count = "";
	private String authorname = "";
	private String authorid = "";
	private String shortdesc = "";

	public String getNovelid() {
		return novelid;
	}

	public String getNovelname() {
		return novelname;
	}

	public String getLarge_cover() {
		return large_cover;
	}

	public String getSmall_cover() {
		return small_cover;
	}

	public String getThumb_cover() {
		return thumb_cover;
	}

	public String getUpdatestatus() {
		return updatestatus;
	}

	public String getChaptercode() {
		return chaptercode;
	}

	public String getPosition() {
		return position;
	}

	public String getChapter_total() {
		return chapter_total;
	}

	public String getChapter_count() {
		return chapter_count;
	}

	public String getAuthorname() {
		return authorname;
	}

	public String getAuthorid() {
		return authorid;
	}

	public String getShortdesc() {
		return shortdesc;
	}
}
