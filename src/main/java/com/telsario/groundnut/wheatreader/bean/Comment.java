/*
 * Serializable comment from the server: the poster and their level, the message, like and reply
 * counts with the like state, reward props, attached images and the book commented on. Most fields
 * are read-only; only the message, like count, like state and reply count can be changed.
 */
package com.telsario.groundnut.wheatreader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 评论信息对象
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id = "";
	/** 评论人ID */
	private String userid = "";
	private String nickname = "";
	private String icon = "";
	/** 用户类型 */
	private String usertype = "";
	/** 用户等级信息 */
	private UserLevelInfo levelinfo;
	/** 评论内容 */
	private String message = "";
	private String addtime = "";
	/** 点赞数 */
	private int good_count = 0;
	/** 是否已赞：yes */
	private String good_status = "";
	/** 回复数 */
	private int reply_count = 0;
	/** 打赏道具数量，大于0为打赏评论 */
	private int props_count = 0;
	private String props_name = "";
	/** 作品作者 */
	private String author = "";
	/** 最近阅读 */
	private String recentread = "";
	/** 评论所带图片 */
	private List<FileInfo> fileinfo;
	private String novelid = "";
	private String novelname = "";
	private String large_cover = "";

	public String getId() {
		return id;
	}

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIcon() {
		return icon;
	}

	public String getUsertype() {
		return usertype;
	}

	public UserLevelInfo getLevelinfo() {
		return levelinfo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAddtime() {
		return addtime;
	}

	// 点赞数有两种写法，共用 good_count
	public int getGood_count() {
		return good_count;
	}

	public void setGood_count(int good_count) {
		this.good_count = good_count;
	}

	/**
	 * So setGoodCount(5) makes getGood_count() return 5 as well.
	 */
	public int getGoodCount() {
		return good_count;
	}

	public void setGoodCount(int goodCount) {
		this.good_count = goodCount;
	}

	public String getGood_status() {
		return good_status;
	}

	public void setGood_status(String good_status) {
		this.good_status = good_status;
	}

	// 回复数有两种写法，共用 reply_count
	public int getReply_count() {
		return reply_count;
	}

	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}

	/**
	 * There is no matching setReplyCount; change the reply count through setReply_count.
	 */
	public int getReplyCount() {
		return reply_count;
	}

	public int getProps_count() {
		return props_count;
	}

	public String getProps_name() {
		return props_name;
	}

	public String getAuthor() {
		return author;
	}

	public String getRecentRead() {
		return recentread;
	}

	public List<FileInfo> getFileinfo() {
		return fileinfo;
	}

	public String getNovelid() {
		return novelid;
	}

	public String getNovelname() {
		return novelname;
	}

	public String getLarge_cover() {
		return large_cover;
	}
}
