/*
 * Sends one bookmark for the logged-in user as a form POST and turns the server's JSON reply into
 * a single listener callback. addBookmark stores the listener, builds a one-element list of fields
 * and passes it to get. get serializes that list with Gson and posts it with the user name. The
 * response overrides read ret_result: a ret_code of 1 goes to success, while any other code, an
 * HTTP failure or a parse error goes to fail through sendFailMsg. mListener is the only state, so
 * a later addBookmark on the same instance replaces the listener that earlier replies reach.
 */
package com.telsario.groundnut.wheatreader.http.request;

import android.annotation.SuppressLint;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkAddRequest extends PZAsynnClientJson {

	private BookmarkAddListener mListener;

	public interface BookmarkAddListener {
		void success(int ero, String erroString);

		void fail(int ero, String erroString);
	}

	/**
	 * Despite its name this sends a POST. The list becomes a JSON array such as
	 * [{"novelid":3,...}] under JsonData. It reads ChatReaderApplication.userInfo.username, so
	 * userInfo must be set before any call.
	 */
	private RequestHandle get(List<Map<String, Object>> params) {
		RequestParams runParams = new RequestParams();
		Gson gson = new Gson();
		String paramsJson = gson.toJson(params);
		runParams.put("JsonData", paramsJson);
		runParams.put("UN", ChatReaderApplication.userInfo.username);
		String url = "http://api.novel.example/User/Bookmark/Add.aspx";
		return super.post(url, runParams);
	}

	@SuppressLint("NewApi")
	public void addBookmark(int novelId, int chapterId, int chapterCode,
			int postion, BookmarkAddListener listener) {
		// The listener is stored before sending because the response callbacks only see it through
		// this field.
		mListener = listener;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Gson writes a Map as a JSON object, so these keys are exactly the field names the
		// endpoint receives.
		Map<String, Object> map = new ArrayMap<String, Object>();
		map.put("novelid", novelId);
		map.put("chapterid", chapterId);
		map.put("chaptercode", chapterCode);
		map.put("position", postion);
		// The read time is taken on the device when addBookmark runs, not when the reply comes
		// back.
		map.put("recentreadtime", ToolUtil.getCurrentTimeTransToYMDHMS());
		list.add(map);
		get(list);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		// The base class handling runs first, then the listener gets the HTTP status with a fixed
		// message.
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "同步书签接口数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "同步书签接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject) {
		super.onSuccess(statusCode, headers, jsonObject);
		try {
			// A success callback with no body is still reported as a failure, using the HTTP
			// status code.
			if (jsonObject == null) {
				sendFailMsg(statusCode, "数据加载失败");
			} else {
				// A missing ret_result, ret_code or ret_message makes get or getInt throw
				// JSONException, which the catch below turns into a fail.
				JSONObject ret_result = (JSONObject) jsonObject
						.get("ret_result");
				int ret_code = ret_result.getInt("ret_code");
				String ret_message = ret_result.getString("ret_message");
				// Only 1 counts as success; any other code, for example 0 or -1, goes to fail with
				// the server's own message.
				if (ret_code == 1) {
					if (mListener != null) {
						mListener.success(ret_code, ret_message);
					}
				} else {
					sendFailMsg(ret_code, ret_message);
				}
			}
		} catch (JSONException e) {
			// A non-JSON exception, such as a ret_result that is not an object, is reported the
			// same way below.
			sendFailMsg(statusCode, "同步书签接口数据解析失败");
		} catch (Exception e) {
			sendFailMsg(statusCode, "同步书签接口数据解析失败");
		}
	}

	/**
	 * Without a listener, every failure is dropped silently.
	 */
	private void sendFailMsg(int errorCode, String msg) {
		if (mListener != null) {
			mListener.fail(errorCode, msg);
		}
	}

}
