/*
 * Asks the range endpoint for a novel's lowest and highest chapter codes for a user and reports
 * them as strings. get stores the listener and sends NovelId and UN as a GET. onSuccess reads the
 * reply only through opt calls, so missing fields fall back to defaults instead of throwing. Every
 * code reaches the listener as a string, including HTTP statuses.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 请求章节的范围；输入：小说id,用户名；输出：min_chaptercode,max_chaptercode
 */
public class ChapterRangeRequest extends PZAsynnClientJson {

	public interface ChapterRangeistener {
		void onSuccess(String ero, String resultString, String... strings);

		void onFailure(String ero, String errorMessage);
	}

	/**
	 * This is the only state; each get replaces the listener that later replies reach.
	 */
	private ChapterRangeistener listener;

	/**
	 * Failures are dropped when no listener is set.
	 */
	private void sendFail(String ero, String msg) {
		if (listener != null) {
			listener.onFailure(ero, msg);
		}
	}

	public RequestHandle get(String novelid, String userName,
			ChapterRangeistener listener) {
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("NovelId", novelid);
		params.put("UN", userName);
		String url = "http://api.novel.example/Product/Chapter/Range.aspx";
		return super.get(url, params);
	}

	/**
	 * A failure with a plain-text body is also reported to the listener.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		// The status is turned into a string, so 404 arrives as "404".
		sendFail(statusCode + "", "网络请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFail(statusCode + "", "网络请求失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject) {
		super.onSuccess(statusCode, headers, jsonObject);
		// A null body is reported as code "0" and parsing stops here.
		if (jsonObject == null) {
			sendFail("0", "数据解析错误");
			return;
		}
		JSONObject ret_result = jsonObject.optJSONObject("ret_result");
		// A missing ret_result or ret_code gives 0, which falls through to the failure branch.
		int ret_code = ret_result != null ? ret_result.optInt("ret_code", 0) : 0;
		String ret_message = ret_result != null ? ret_result
				.optString("ret_message") : null;
		// Only ret_code 1 counts as success.
		if (ret_result != null && ret_code == 1) {
			JSONObject detail = jsonObject.optJSONObject("detail");
			String min_chaptercode = null;
			String max_chaptercode = null;
			if (detail != null) {
				// If detail exists but a field is missing, that field becomes "0". If detail is
				// absent, both values stay null.
				min_chaptercode = detail.optString("min_chaptercode", "0");
				max_chaptercode = detail.optString("max_chaptercode", "0");
			}
			// The varargs order is max first and then min, so strings[0] is the maximum and
			// strings[1] the minimum.
			if (listener != null)
				listener.onSuccess(ret_code + "", ret_message, max_chaptercode,
						min_chaptercode);
		} else {
			// The code arrives as a string such as "0", and the server's ret_message is replaced
			// by a fixed text.
			sendFail(ret_code + "", "请求失败");
		}
	}
}
