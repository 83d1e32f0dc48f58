package com.telsario.groundnut.wheatreader.bean;

/**
 * 阅读页缓存的一章
 */
public class ReadPageData {
	/** 0 已有章节详情，1 正在下载正文，2 正文文件已存在 */
	public int loadMode;
	/** 0 未请求显示，1 等待显示，2 已可显示 */
	public int readMode;
	public ChapterDetailData mChapterDetailData;
}
