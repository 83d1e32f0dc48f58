/*
 * Serializable recommended-book entry: identity, covers, blurb, corner badge, tags, status and
 * counts. The counts mix types: fav_count is an int, comment_count a string and rewardfee a long.
 * rewardList is null until it is filled locally.
 */
package com.telsario.groundnut.wheatreader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐书籍
 */
public class Recomment implements Serializable {
	private static final long serialVersionUID = 1L;
	public String novelid = "";
	public String title = "";
	public String author = "";
	public String authorid = "";
	public String large_cover = "";
	public String small_cover = "";
	public String thumb_cover = "";
	/** 推荐语 */
	public String rec_description = "";
	/** 角标图片 */
	public String rec_cornermark = "";
	public String tags = "";
	/** 连载状态 */
	public String updatestatus = "";
	public String hits = "";
	/** 收藏数 */
	public int fav_count = 0;
	/** 评论数 */
	public String comment_count = "";
	/** 打赏总额 */
	public long rewardfee = 0;
	/** 打赏榜（本地缓存） */
	public List<RewardData> rewardList;
}
