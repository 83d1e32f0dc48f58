/*
 * Serializable reply linking the replier to the person replied to, and through commentid and
 * toreplyid to the comment and reply it answers. Every string field starts empty rather than null;
 * levelinfo stays null until set.
 */
package com.telsario.groundnut.wheatreader.bean;

import java.io.Serializable;

/**
 * 回复信息对象
 */
public class ReplyComment implements Serializable {
	private static final long serialVersionUID = -7609244047645882798L;
	public String id = "";
	/** 回复内容 */
	public String message = "";
	/** 被回复人ID */
	public String touserid = "";
	/** 被回复人昵称 */
	public String tonickname = "";
	/** 回复人ID */
	public String userid = "";
	/** 回复人昵称 */
	public String nickname = "";
	/** 回复人头像 */
	public String icon = "";
	/** 用户类型 */
	public String usertype = "";
	/** 回复时间 */
	public String addtime = "";
	/** 评论的ID */
	public String commentid = "";
	/** 所回复的回复的ID */
	public String toreplyid = "";
	/** 用户等级信息 */
	public UserLevelInfo levelinfo;
}
