/*
 * Third-party book detail, with its newest chapter nested in LatestChapter. getValues flattens
 * both into one row, using the column names in TableHelper.PegasusBookRecord.
 */
package com.telsario.groundnut.wheatreader.bean;

import android.content.ContentValues;

import com.telsario.groundnut.wheatreader.db.TableHelper.PegasusBookRecord;

/**
 * 第三方书籍详情（阅读记录存于 pegasusbookrecord 表）
 */
public class PegasusBookdetail {
	public String id;
	public String title;
	public String author;
	/** 分类 */
	public String category;
	/** 封面大图片 */
	public String cover;
	/** 封面缩略图 */
	public String cover_bak;
	/** 简介 */
	public String desc;
	public String status;
	/** 总章节数 */
	public String total;
	public String words;
	public String readUrl;
	public String detailUrl;
	/** 最新章节 */
	public LatestChapter latest_chapter = new LatestChapter();

	public static class LatestChapter {
		/** 最新章节id */
		public String cid;
		/** 最新章节名字 */
		public String cname;
		/** 更新时间 */
		public String time;
	}

	/**
	 * 转换数据列值
	 */
	public ContentValues getValues() {
		// The top-level strings have no defaults, so any that are unset go into the row as null
		// values.
		ContentValues values = new ContentValues();
		values.put(PegasusBookRecord.KEY_BID, id);
		values.put(PegasusBookRecord.KEY_TITLE, title);
		values.put(PegasusBookRecord.KEY_AUTHOR, author);
		values.put(PegasusBookRecord.KEY_CATEGORY, category);
		values.put(PegasusBookRecord.KEY_COVER, cover);
		values.put(PegasusBookRecord.KEY_COVER_BAK, cover_bak);
		values.put(PegasusBookRecord.KEY_DESC, desc);
		values.put(PegasusBookRecord.KEY_STATUS, status);
		values.put(PegasusBookRecord.KEY_TOTAL, total);
		values.put(PegasusBookRecord.KEY_WORDS, words);
		values.put(PegasusBookRecord.KEY_DETAIL_URL, detailUrl);
		values.put(PegasusBookRecord.KEY_READ_URL, readUrl);
		values.put(PegasusBookRecord.KEY_CID, latest_chapter.cid);
		values.put(PegasusBookRecord.KEY_CNAME, latest_chapter.cname);
		values.put(PegasusBookRecord.KEY_TIME, latest_chapter.time);
		return values;
	}
}
