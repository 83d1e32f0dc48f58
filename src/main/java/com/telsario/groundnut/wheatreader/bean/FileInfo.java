/*
 * Serializable wrapper for one image URL; the image pager copies fileurl out of each one.
 */
package com.telsario.groundnut.wheatreader.bean;

import java.io.Serializable;

/**
 * 评论图片
 */
public class FileInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 图片url */
	public String fileurl = "";
}
