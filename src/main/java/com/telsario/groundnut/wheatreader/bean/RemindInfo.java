/*
 * Carries one like or reply notice as read-only strings; every field starts as "", so a getter
 * returns "" rather than null for any value never filled in.
 */
package com.telsario.groundnut.wheatreader.bean;

/**
 * 动态提醒
 */
public class RemindInfo {
	private String icon = "";
	private String nickname = "";
	private String addtime = "";
	private String message = "";
	/** 提醒类型：good 点赞，reply 回复 */
	private String func_type = "";
	/** 是否已读：no 未读 */
	private String isread = "";
	/** 所属评论ID */
	private String commentid = "";

	public String getIcon() {
		return icon;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getMessage() {
		return message;
	}

	public String getFunc_type() {
		return func_type;
	}

	/**
	 * Returns the raw read flag as a string, not a boolean.
	 */
	public String isIsread() {
		return isread;
	}

	public String getCommentid() {
		return commentid;
	}
}
