/*
 * Fetches the user's reminder list from a fixed endpoint and hands the page count, item count and
 * RemindInfo beans to a GetRemindListener. getRemind adds UN to the caller's params and starts the
 * GET through a private overload. onSuccess checks ret_result, requires a list object, reads
 * pagecount and count, and converts item with Gson. Of the listener's methods, only the
 * four-argument success and fail are called here.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.RemindInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRemindListRequest extends PZAsynnClientJson {
	private GetRemindListener mListener;

	private RequestHandle get(RequestParams params) {
		return super.get("http://api.reader.example/User/Remind/List.aspx", params);
	}

	private void sendFailMsg(int errcode, String msg) {
		if (null != mListener) {
			mListener.fail(errcode, msg);
		}
	}
	
	public void getRemind(RequestParams params,GetRemindListener listener){
		this.mListener=listener;
		// UN is added to the caller's own params object, and a null username becomes an empty
		// string.
		params.add("UN", ChatReaderApplication.userInfo.username!=null?ChatReaderApplication.userInfo.username:"");
		get(params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject object) {
		super.onFailure(statusCode, headers, throwable, object);
		sendFailMsg(statusCode, "获取动态详情接口数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "获取动态详情接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
		super.onSuccess(statusCode, headers, object);
		try {
			if (object == null) {
				// A null body and a missing list both report the HTTP status with an empty
				// message.
				sendFailMsg(statusCode, "");
				return;
			}
			JSONObject retJsonObject = (JSONObject) object.get("ret_result");
			int errcode = retJsonObject.getInt("ret_code");
			String msg = retJsonObject.getString("ret_message");
			int pages = 0, count = 0;
			// A ret_code of 0 is failure; any other code, such as 1, continues and is passed to
			// success as the code.
			if (errcode == 0) {
				sendFailMsg(errcode, msg);
				return;
			}
			if (object.isNull("list")) {
				sendFailMsg(statusCode, "");
				return;
			}
			JSONObject jsonObject = object.getJSONObject("list");
			// pages and count stay 0 when their keys are absent.
			if (jsonObject.has("pagecount")) {
				pages = jsonObject.getInt("pagecount");
			}
			if (jsonObject.has("count")) {
				count = jsonObject.getInt("count");
			}

			// The list starts empty, so success receives an empty list rather than null when item
			// is absent.
			List<RemindInfo> list = new ArrayList<RemindInfo>();
			try {
				if (jsonObject.has("item")) {
					Gson gson = new Gson();
					list = gson.fromJson(jsonObject.optString("item"),
							new TypeToken<List<RemindInfo>>() {
							}.getType());
				}
				if (null != mListener) {
					mListener.success(errcode, pages, count, list);
				}
			} catch (Exception e) {

			}
		} catch (JSONException e) {
			// A missing ret_result, ret_code or ret_message reports the HTTP status with an empty
			// message.
			sendFailMsg(statusCode, "");
		} catch (Exception e) {

		}
	}

	/**
	 * Implementers must supply both success forms, although only the four-argument one is called
	 * from this class.
	 */
	public interface GetRemindListener {
		public void success(int code, int count, List<RemindInfo> list);

		public void success(int code, int page, int count,
				List<RemindInfo> list);

		public void fail(int code, String msg);
	}
}
