/*
 * Serializable book record used both for server detail and list responses and for the local shelf
 * and reading-history tables. The server fields come first, then the local reading state (chapter,
 * position, time, user and external-source links), then one page of community comments. getValues
 * turns the record into column values for either table, stamps the save time, and maps the
 * description, author id and external-source fields onto the generic key columns.
 */
package com.telsario.groundnut.wheatreader.bean;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 书籍信息：作品详情、作品列表，以及本地书架和阅读记录
 */
public class BookInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id = "";
	public String title = "";
	public String author = "";
	public String authorid = "";
	/** 封面大图片 */
	public String large_cover = "";
	/** 封面缩略图 */
	public String small_cover = "";
	public String thumb_cover = "";
	public String shortdesc = "";
	public String longdesc = "";
	/** 标签，以;分隔 */
	public String tags = "";
	/** 阅读数 */
	public String hits = "";
	/** 收藏数 */
	public String fav_count = "";
	/** 评论数 */
	public String comment_count = "";
	/** 打赏总额 */
	public String rewardfee = "";
	public String shortwordsize = "";
	/** 书籍更新时间 */
	public String lastupdatetime = "";
	/** 最后一章更新的时间 */
	public String lastchapterupdatetime = "";
	public String lastchaptername = "";
	public String lastchaptercode = "";
	/** 连载状态 */
	public String updatestatus = "";
	public String cp_name = "";
	/** 收费类型：free、chapter、novel、novelchapter */
	public String feetype = "";
	/** 全本价格 */
	public int fee = 0;
	/** 货币单位 */
	public String unit = "";
	public String chapter_wordsize_price = "";
	/** 是否已在书架：yes */
	public String bookmark_status = "";
	/** 总章节数 */
	public String chapter_total = "";
	public String chapter_count = "";

	// 以下为本地字段
	/** 阅读到的章节 */
	public String chapterCode = "0";
	/** 阅读到的章节title */
	public String chapterTitle = "";
	/** 阅读进度 */
	public String reading = "";
	/** 阅读时间 */
	public String readtime = "";
	/** 阅读位置 */
	public String site = "0";
	public String userId = "";
	public String userName = "";
	/**
	 * Saved in the key3 column by getValues.
	 */
	public String searchType = "";
	public String readUrl = "";
	public String detailUrl = "";

	// 社区中心的评论分页
	public List<Comment> commentList;
	public int commentPageIndex = 0;
	public int commentPageCount = 0;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorid() {
		return authorid;
	}

	/**
	 * Reads large_cover; the getter name drops the underscore.
	 */
	public String getLargeCover() {
		return large_cover;
	}

	public String getShortdesc() {
		return shortdesc;
	}

	public String getLongdesc() {
		return longdesc;
	}

	public String getTags() {
		return tags;
	}

	public String getHits() {
		return hits;
	}

	public String getFavCount() {
		return fav_count;
	}

	public String getCommentCount() {
		return comment_count;
	}

	public void setCommentCount(String commentCount) {
		this.comment_count = commentCount;
	}

	public String getRewardfee() {
		return rewardfee;
	}

	public void setRewardfee(String rewardfee) {
		this.rewardfee = rewardfee;
	}

	public String getShortWordSize() {
		return shortwordsize;
	}

	public String getLastUpdateTime() {
		return lastupdatetime;
	}

	public String getChapterCode() {
		return chapterCode;
	}

	/**
	 * chapter_total and chapter_count are separate fields; when getValues finds chapter_count
	 * non-empty, it saves that value in the chapter_total column.
	 */
	public String getChaptertotal() {
		return chapter_total;
	}

	public String getChapterCount() {
		return chapter_count;
	}

	public String getReading() {
		return reading;
	}

	public void setReading(String reading) {
		this.reading = reading;
	}

	public String getReadtime() {
		return readtime;
	}

	public void setReadtime(String readtime) {
		this.readtime = readtime;
	}

	/**
	 * 转换数据列值（booksshelf 和 booksrecord 两表共用，故不写只有书架才有的 totopTime）
	 */
	public ContentValues getValues() {
		// A new ContentValues is built on every call, so changing the result does not change this
		// object.
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("title", title);
		values.put("large_cover", large_cover);
		values.put("small_cover", small_cover);
		values.put("thumb_cover", thumb_cover);
		values.put("reading", reading);
		values.put("chapter_code", chapterCode);
		values.put("chapter_title", chapterTitle);
		// 表中只有 chapter_total 一列，读回时同时赋给 chapter_total 和 chapter_count；
		// 更新章节数时只改 chapter_count，所以有值时以它为准
		values.put("chapter_total", TextUtils.isEmpty(chapter_count) ? chapter_total : chapter_count);
		// The current time in milliseconds, as text, so every call stamps a new save time even if
		// the book is unchanged.
		values.put("savetime", String.valueOf(System.currentTimeMillis()));
		values.put("lastchapterupdatetime", lastchapterupdatetime);
		values.put("lastupdatetime", lastupdatetime);
		values.put("updatestatus", updatestatus);
		// The row is tagged with the user's id and name, so shelf rows can be kept apart per user.
		values.put("userid", userId);
		values.put("logname", userName);
		values.put("update_chapter", lastchaptername);
		values.put("site", site);
		values.put("readtime", readtime);
		// key1 to key5 are generic columns; any code that reads the rows back must use this same
		// field order.
		values.put("key1", shortdesc);
		values.put("key2", authorid);
		values.put("key3", searchType);
		values.put("key4", detailUrl);
		values.put("key5", readUrl);
		return values;
	}
}
