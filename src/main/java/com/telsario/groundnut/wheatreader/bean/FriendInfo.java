/*
 * A user in a fans or following list. After creation only the follow state can change, and
 * equality and hashing go by userid alone.
 */
package com.telsario.groundnut.wheatreader.bean;

/**
 * 粉丝、关注列表中的用户
 */
public class FriendInfo {
	private String userid = "";
	private String username = "";
	private String nickname = "";
	private String icon = "";
	private String introduce = "";
	/** 关注状态：none 未关注，single 已关注，both 互相关注 */
	private String state = "";

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIcon() {
		return icon;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * 同一用户（userid 相同）即相等，两个列表中的同一人可以互相同步关注状态
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FriendInfo))
			return false;
		String other = ((FriendInfo) o).userid;
		return userid == null ? other == null : userid.equals(other);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal userids give equal hashes, and a null userid hashes to 0,
		// so entries work as keys in hash collections.
		return userid == null ? 0 : userid.hashCode();
	}
}
