/*
 * One hot-search keyword; it holds only its name, which starts empty.
 */
package com.telsario.groundnut.wheatreader.bean;

/**
 * 热搜关键字
 */
public class Keywords {
	private String name = "";

	public String getName() {
		return name;
	}
}
