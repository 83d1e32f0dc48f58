/*
 * Holds a book's display and reading-position fields as strings that all start empty. Equality and
 * hashing depend only on bookID, so entries with the same bookID count as one in sets, maps or
 * contains checks.
 */
package com.telsario.groundnut.wheatreader.bean;

public class TCollectData {
	public String bookID = "";
	public String title = "";
	/**
	 * 原名
	 */
	public String name = "";
	/**
	 * 连载状态
	 */
	public String status = "";
	/**
	 * 书籍描述
	 */
	public String info = "";
	/**
	 * 阅读数量
	 */
	public String hits = "";
	public String like = "";
	public String comments = "";
	public String cover = "";
	/**
	 * 近期更新时间
	 */
	public String lastUpdateTime = "";
	public String lastChapterCode = "";
	public String lastChapter = "";
	public String updateState = "";
	public String price = "";
	/**
	 * 父id
	 */
	public String fid = "";
	/**
	 * 子id
	 */
	public String fcid = "";
	public String fcname = "";
	public String cate = "";
	public String author = "";

	/**
	 * 当前阅读的章节标题
	 */
	public String rectitle = "";

	/**
	 * 当前阅读的章节码
	 */
	public String chapter = "";
	/**
	 * 书所在的分类
	 */
	public String classId = "";

	/**
	 * Compares only bookID, and two null bookIDs are equal. The getClass check means an instance
	 * of a subclass never equals a plain TCollectData.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		TCollectData other = (TCollectData) o;
		if (bookID == null) {
			if (other.bookID != null) {
				return false;
			}
		} else if (!bookID.equals(other.bookID)) {
			return false;
		}
		return true;
	}

	/**
	 * Hashes only bookID so it stays consistent with equals: a null bookID gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bookID == null) ? 0 : bookID.hashCode());
		return result;
	}
}
