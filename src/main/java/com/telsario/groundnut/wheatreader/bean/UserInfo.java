/*
 * Holds a user's profile and login fields. getValues copies most of them into an Android
 * ContentValues keyed by column names. The count fields are strings starting at "0". lastLoginType
 * starts at "0", the same value as COMMOMLOGIN_TYPE. String fields start empty, so put receives
 * null only if a caller assigned null.
 */
package com.telsario.groundnut.wheatreader.bean;

import android.content.ContentValues;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 6240830833617311579L;
	public int id = 0;
	public String username = "";
	public String pwd = "";
	/**
	 * 头像url
	 */
	public String icon = "";
	public String nickname = "";
	public String phone = "";
	public int fee = 0;
	public String city = "";
	public String recentlogintime = "";
	public String addtime = "";
	public String sex = "";
	public String introduce = "";
	/**
	 * 粉丝数量
	 */
	public String fans_count = "0";
	/**
	 * 关注数量
	 */
	public String follower_count = "0";
	/**
	 * 评论数量
	 */
	public String comment_count = "0";
	public String openId = "";
	public String token = "";
	public String platform = "";
	/**
	 * 用户等级信息
	 */
	public UserLevelInfo levelInfo;
	/**
	 * 最后一次登录类型
	 */
	public String lastLoginType = "0";
	/**
	 * 最后一次登录，是否为第三方登录
	 */
	public boolean lastIsThirdLogin = false;

	/**
	 * 登录类型：普通
	 */
	public static final String COMMOMLOGIN_TYPE = "0";
	/**
	 * 登录类型：第三方
	 */
	public static final String THIRDLOGIN_TYPE = "1";

	/**
	 * 转换数据列值
	 */
	public ContentValues getValues() {
		// The keys are column names, not field names. For example, icon goes under headcover and
		// fee under money. levelInfo and lastIsThirdLogin are not written.
		ContentValues values = new ContentValues();
		// id and fee are ints, so they go in through the Integer overload of put; every other
		// value is a String.
		values.put("userid", id);
		values.put("logname", username);
		values.put("pwd", pwd);
		values.put("headcover", icon);
		values.put("nickname", nickname);
		values.put("phone", phone);
		values.put("money", fee);
		values.put("city", city);
		values.put("lastlogintime", recentlogintime);
		values.put("regtime", addtime);
		values.put("sex", sex);
		values.put("intruduction", introduce);
		values.put("openId", openId);
		values.put("token", token);
		values.put("platform", platform);
		values.put("fans_count", fans_count);
		values.put("follower_count", follower_count);
		values.put("comment_count", comment_count);
		// The login type is stored as the string itself, "0" for COMMOMLOGIN_TYPE or "1" for
		// THIRDLOGIN_TYPE. Nothing here derives it from lastIsThirdLogin.
		values.put("last_logintype", lastLoginType);
		return values;
	}
}
