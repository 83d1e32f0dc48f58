/*
 * Describes one user on a reward ranking; RewardListRequest fills these with Gson from the "item"
 * array, so JSON keys must match the field names, such as "levelinfo" behind getLevelInfo.
 */
package com.telsario.groundnut.wheatreader.bean;

import java.io.Serializable;

/**
 * 打赏榜中的用户
 */
public class RewardData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userid = "";
	private String username = "";
	private String icon = "";
	private String introduce = "";
	/** 打赏总额 */
	private String fee = "";
	/** 本书打赏额 */
	private String consumefee = "";
	/** 用户等级信息 */
	private UserLevelInfo levelinfo;

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getIcon() {
		return icon;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getFee() {
		return fee;
	}

	public String getConsumefee() {
		return consumefee;
	}

	/**
	 * Unlike the string fields this has no default and may be null.
	 */
	public UserLevelInfo getLevelInfo() {
		return levelinfo;
	}
}
