/*
 * Wraps an author's list of books; the list is null until assigned.
 */
package com.telsario.groundnut.wheatreader.bean;

import java.util.List;

/**
 * 作者社区：其作品列表
 */
public class Community {
	public List<BookInfo> bookList;
}
