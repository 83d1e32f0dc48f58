/*
 * Holds one chapter entry; strings start empty, isCache starts false, isfree stays null.
 */
package com.telsario.groundnut.wheatreader.bean;

/**
 * 小说章节
 */
public class TChapterListData {
	public String id = "";
	public String volume_name = "";
	public String chapter_name = "";
	public String chapter_code = "";
	public String addtime = "";
	/**
	 * 是否已经缓存
	 */
	public boolean isCache = false;
    public String isfree;
}
