/*
 * Runs a caller-supplied GET and turns the reply into a list of TChapterListData plus a count. get
 * stores the listener and then sends. onSuccess needs a ret_code other than 0 and a list object
 * with an item array. It parses item with Gson through a TypeToken, reads pagecount as the count,
 * and calls success. A code of 0, a missing list or item, an HTTP failure or a parse error all go
 * to fail.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.bean.TChapterListData;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListRequest extends PZAsynnClientJson {

	public interface ChapterListListener {
		void success(int errorCode, List<TChapterListData> datas,
				int totalCount);

		void fail(int errorCode, String message);
	}

	private ChapterListListener mListener;

	/**
	 * The caller supplies the full URL and parameters; this class only adds the listener and the
	 * reply parsing.
	 */
	public RequestHandle get(String url, RequestParams params,
			ChapterListListener listener) {
		mListener = listener;
		return super.get(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "读取章节列表接口数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "读取章节列表接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject) {
		super.onSuccess(statusCode, headers, jsonObject);
		try {
			if (jsonObject == null) {
				sendFailMsg(statusCode, "数据加载失败");
			} else {
				JSONObject ret_result = (JSONObject) jsonObject
						.get("ret_result");
				int ret_code = ret_result.getInt("ret_code");
				String ret_message = ret_result.getString("ret_message");
				// Code 0 fails with the server's message; any other code goes on to read the list.
				if (ret_code == 0) {
					sendFailMsg(ret_code, ret_message);
				} else {
					// A missing or null list or item fails with the server's ret_code, not the
					// HTTP status.
					if (!jsonObject.isNull("list")) {
						JSONObject list = (JSONObject) jsonObject.get("list");
						if (!list.isNull("item")) {
							// If item is not a JSON array, the cast throws ClassCastException,
							// which the generic catch reports as a fail.
							JSONArray item = (JSONArray) list.get("item");
							// pagecount is cast to String; if it is blank, totalCount stays 0. A
							// non-string or non-numeric value lands in the generic catch, which
							// reports a fail.
							String pageCount = (String) list.get("pagecount");
							List<TChapterListData> data = null;
							// The count stays 0 unless pagecount holds a non-blank string.
							int c = 0;
							if (item != null) {
								Gson gson = new Gson();
								// The anonymous TypeToken subclass keeps the full
								// List<TChapterListData> type, so Gson builds typed elements
								// rather than plain maps.
								Type listType = new TypeToken<List<TChapterListData>>() {
								}.getType();
								data = gson
										.fromJson(item.toString(), listType);
							}
							if (StringUtil.isNotBlank(pageCount)) {
								// For example, a pagecount of "12" gives 12, which is passed to
								// success as totalCount.
								c = Integer.parseInt(pageCount);
							}
							if (mListener != null)
								mListener.success(ret_code, data, c);
						} else {
							sendFailMsg(ret_code, "章节列表数据为空");
						}
					} else {
						sendFailMsg(ret_code, "章节列表数据为空");
					}
				}
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "读取章节列表接口数据解析失败");
		} catch (Exception e) {
			sendFailMsg(statusCode, "读取章节列表接口数据解析失败");
		}
	}

	/**
	 * This is a no-op without a listener.
	 */
	private void sendFailMsg(int errorCode, String msg) {
		if (mListener != null) {
			mListener.fail(errorCode, msg);
		}
	}
}
