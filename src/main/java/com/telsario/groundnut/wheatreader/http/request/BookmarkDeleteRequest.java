/*
 * Deletes bookmarks for the logged-in user in one POST and reports the JSON reply to a listener.
 * batchDelete rejects a null or empty list before anything is sent. Otherwise it stores the
 * listener and passes the caller's list to get. get serializes the list with Gson under JsonData,
 * next to the user name. A ret_code of 1 reports success; other codes, HTTP failures and parse
 * errors report fail.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkDeleteRequest extends PZAsynnClientJson {
	private BookmarkDeleteListener mListener;

	public interface BookmarkDeleteListener {
		void success(int ero, String erroString);

		void fail(int ero, String erroString);
	}

	/**
	 * The caller's maps go on the wire unchanged, so their keys must already be the names the
	 * delete endpoint expects; nothing here checks them. userInfo must be set.
	 */
	private RequestHandle get(List<Map<String, Integer>> params) {
		RequestParams runParams = new RequestParams();
		Gson gson = new Gson();
		String paramsJson = gson.toJson(params);
		runParams.put("JsonData", paramsJson);
		runParams.put("UN", ChatReaderApplication.userInfo.username);
		String url = "http://api.novel.example/User/Bookmark/Delete.aspx";
		return super.post(url, runParams);
	}

	public void batchDelete(List<Map<String, Integer>> deleteChapterCodeList,
			BookmarkDeleteListener listener) {
		// A null or empty list ends here with code -1, and no request is made.
		if (deleteChapterCodeList == null || deleteChapterCodeList.size() <= 0) {
			sendFailMsg(-1, "数据为空");
			return;
		}
		// This is assigned only after the list check passes, just before the request goes out.
		mListener = listener;
		get(deleteChapterCodeList);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "删除书签接口数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "删除书签接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject) {
		super.onSuccess(statusCode, headers, jsonObject);
		try {
			// A null body is reported with the HTTP status code, not a server code.
			if (jsonObject == null) {
				sendFailMsg(statusCode, "数据加载失败");
			} else {
				JSONObject ret_result = (JSONObject) jsonObject
						.get("ret_result");
				int ret_code = ret_result.getInt("ret_code");
				String ret_message = ret_result.getString("ret_message");
				// As with adding, only ret_code 1 means success.
				if (ret_code == 1) {
					if (mListener != null) {
						mListener.success(ret_code, ret_message);
					}
				} else {
					sendFailMsg(ret_code, ret_message);
				}
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "删除书签接口数据解析失败");
		} catch (Exception e) {
			sendFailMsg(statusCode, "删除书签接口数据解析失败");
		}
	}

	/**
	 * This is a no-op when no listener has been stored.
	 */
	private void sendFailMsg(int errorCode, String msg) {
		if (mListener != null) {
			mListener.fail(errorCode, msg);
		}
	}

}
