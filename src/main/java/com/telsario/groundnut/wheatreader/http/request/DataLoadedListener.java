/*
 * Callback contract for list requests: success with or without a page count, and failure.
 */
package com.telsario.groundnut.wheatreader.http.request;

public interface DataLoadedListener {
	public void onSuccess(String errcode, String msg, Object object);
	public void onSuccess(String errcode, String msg,int pages, Object object);
	public void onFailure(String errcode, String msg);
}
