/*
 * Server-side reading-history entry: a book, the chapter reached and the position in it, and the
 * last read time, all strings that start empty.
 */
package com.telsario.groundnut.wheatreader.bean;

/**
 * 服务端阅读记录
 */
public class BookReadRecord {
	public String novelid = "";
	public String title = "";
	public String author = "";
	public String large_cover = "";
	/** 阅读到的章节 */
	public String chapter_code = "";
	public String chapter_name = "";
	public String chapter_count = "";
	/** 总章节数 */
	public String chapter_total = "";
	/** 阅读位置 */
	public String position = "";
	/** 最后阅读时间 */
	public String lastreadtime = "";
}
