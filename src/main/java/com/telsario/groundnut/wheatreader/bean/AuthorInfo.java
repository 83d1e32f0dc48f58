/*
 * Serializable user profile with public fields and non-null defaults. fans_count is an int, while
 * follower_count and comment_count are strings that start as "0".
 */
package com.telsario.groundnut.wheatreader.bean;

import java.io.Serializable;

/**
 * 作者（用户）信息
 */
public class AuthorInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id = "";
	public String username = "";
	public String nickname = "";
	/** 头像url */
	public String icon = "";
	public String introduce = "";
	/** 用户类型：author 为作者 */
	public String usertype = "";
	/** 关注状态：none 未关注，single 已关注，both 互相关注 */
	public String follower_status = "";
	/** 粉丝数量 */
	public int fans_count = 0;
	/** 关注数量 */
	public String follower_count = "0";
	/** 评论数量 */
	public String comment_count = "0";
}
