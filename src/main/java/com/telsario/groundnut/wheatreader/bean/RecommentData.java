/*
 * Holds one paged list of Book objects for a type string, with page and count counters starting at
 * zero and a loading flag.
 */
package com.telsario.groundnut.wheatreader.bean;

import java.io.Serializable;
import java.util.List;

public class RecommentData implements Serializable {
	private static final long serialVersionUID = 6762604821715581766L;
	public String type;
	public List<Book> booksList;
	public int dataCount = 0;
	public int curentPage = 0;
	public int pageCount = 0;
	public boolean isDataLoading = false;
}
