/*
 * Asks the server which books have updates and returns their ids and chapter counts. post stores
 * the listener and sends the request. onSuccess reads ret_result and stops on ret_code 0. It then
 * walks list.item, collecting each novelid in order and mapping it to its chaptercount string. A
 * missing list or item key is not an error: success then gets an empty list and map.
 */
package com.telsario.groundnut.wheatreader.http.request;

import android.support.v4.util.ArrayMap;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 检测是否有更新 */

public class IsBookUpdateRequest extends PZAsynnClientJson {
	private BookUpdateListener mListener;

	public interface BookUpdateListener {
		/**
		 * bookIdList keeps the server's order, and chapterCountMap is keyed by the same ids, so a
		 * repeated id appears twice in the list but once in the map with the last count.
		 */
		public void success(int retCode, ArrayList<String> bookIdList, Map<String, String> chapterCountMap, String msg);

		public void fail(int errorCode, String msg);
	}

	public RequestHandle post(String url, RequestParams params, BookUpdateListener listener) {
		mListener = listener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (mListener != null) {
			sendEroMsg(statusCode, "检查是否有书籍更新接口失败");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendEroMsg(statusCode, "检查是否有书籍更新接口失败");
	}

	public void sendEroMsg(int code, String msg) {
		if (mListener != null) {
			mListener.fail(code, msg);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);

		try {
			if (response == null) {
				sendEroMsg(statusCode, "数据加载失败");
				return;
			}
			JSONObject object = (JSONObject) response.get("ret_result");
			int ret_code = object.getInt("ret_code");
			String ret_message = object.getString("ret_message");
			// Built before the ret_code check so the has() guards below can fall through to
			// success with empty collections.
			ArrayList<String> idList = new ArrayList<String>();
			ArrayMap<String, String> chapterCountMap = new ArrayMap<String, String>();

			// ret_code为0,结果有错误
			if (ret_code == 0) {
				sendEroMsg(ret_code, ret_message);
				return;
			}
			if (response.has("list")) {
				JSONObject item = (JSONObject) response.get("list");
				if (item.has("item")) {
					JSONArray data = item.getJSONArray("item");
					for (int i = 0; i < data.length(); i++)
					{
						JSONObject bookItem = (JSONObject) data.get(i);
						String bookId=bookItem.getString("novelid");
						String chapterCount=bookItem.getString("chaptercount");

						idList.add(bookId);
						// Example: items {novelid:"12",chaptercount:"30"} and
						// {novelid:"15",chaptercount:"8"} give list [12, 15] and map {12=30,
						// 15=8}.
						chapterCountMap.put(bookId, chapterCount);
					}
				}
			}

			if (mListener != null) {
				mListener.success(ret_code, idList, chapterCountMap, ret_message);
			}
		}
		catch (JSONException e) {
			// Parse failures report code 0, the same code the server uses for its own errors.
			sendEroMsg(0, "数据解析失败");
		}
		catch (Exception e) {
			sendEroMsg(0, "数据解析失败");
		}
	}
}
