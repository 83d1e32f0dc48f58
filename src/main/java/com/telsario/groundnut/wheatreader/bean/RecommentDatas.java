/*
 * Holds one recommendation class: its id and name, paging counters that start at zero, a list of
 * Recomment items and a loading flag. Strings other than type1 start empty; type1 and items stay
 * null until assigned.
 */
package com.telsario.groundnut.wheatreader.bean;

import java.io.Serializable;
import java.util.List;

public class RecommentDatas implements Serializable {

	public static final String TYPE_FREE = "free";
	public static final String TYPE_ORDER = "order";
	public static final String TYPE_DISCOUNT = "discount";
	public static final String TYPE_VIP = "vip";

	private static final long serialVersionUID = 6931435313955293131L;
	public String recclassid = "";
	public String className = "";
	/**
	 * 该推荐分类下的总数
	 */
	public int count = 0;
	/**
	 * 当前页
	 */
	public int pageindex = 0;
	/**
	 * 总页数
	 */
	public int pagecount = 0;
	public String type1;
	public List<Recomment> items;
	
	public boolean isDataLoading;
}
