package com.telsario.groundnut.wheatreader.bean;

/**
 * 启动页封面
 */
public class LoadingCover {
	/** 封面大图url */
	public String largecover = "";
}
