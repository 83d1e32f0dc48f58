/*
 * Fixed integer constants for reading layout: text size, spacing, side padding, top and bottom
 * margins (both zero) and a bottom page-number area height.
 */
package com.telsario.groundnut.wheatreader.comm;

/**
 * 阅读配置信息
 */
public class Configs {

	public static final int VSPACE = 10;
	public static final int TEXT_SIZE = 18;

	// 内容的左右边距
	public static final int PADDING_WIDTH = 17;
	// 行间距
	public final static int CHAPTER_LINE = 2;
	// 上下边距
	public final static int MARGIN_TOP_HEIGHT = 0;
	public final static int MARGIN_BOTTOM_HEIGHT = 0;
	// 底部页码区域的高
	public final static int BOTTOM_HEIGHT = 55;

}
