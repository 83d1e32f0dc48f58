/*
 * Posts a caller-built URL and parameters and reports the JSON reply to a ChangeMessageListener.
 * Callers must use the three-argument post so the listener is stored before the reply arrives.
 * Unlike the bookmark requests, success here is any ret_code other than 0. A ret_code of 0, an
 * HTTP failure or a JSON parse error goes to fail.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMessageRequest extends PZAsynnClientJson {

	public interface ChangeMessageListener {
		void success(int errorCode, String message);

		void fail(int errorCode, String message);
	}

	private ChangeMessageListener mListener;

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (mListener != null) {
			sendEroMsg(statusCode, "修改信息接口失败");
			return;
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendEroMsg(statusCode, "修改信息接口失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject) {
		super.onSuccess(statusCode, headers, jsonObject);
		// A JSONException reports code 0. Any other exception in this block, such as ret_result
		// not being a JSON object, is caught and no callback is made.
		try {
			if (jsonObject == null) {
				sendEroMsg(statusCode, "数据加载失败");
			} else {
				JSONObject ret_result = (JSONObject) jsonObject
						.get("ret_result");
				int ret_code = ret_result.getInt("ret_code");
				String ret_message = ret_result.getString("ret_message");
				// 0 is the only failing code; 1, 2 or any other value is passed to success.
				if (ret_code == 0) {
					sendEroMsg(ret_code, ret_message);
				} else {
					if (mListener != null) {
						mListener.success(ret_code, ret_message);
					}
				}
			}
		} catch (JSONException e) {
			// Parse errors are reported with code 0, not the HTTP status.
			sendEroMsg(0, "数据解析失败!");
		} catch (Exception s) {
		}
	}

	/**
	 * This overload exists only to store the listener before the base post sends the request.
	 */
	public RequestHandle post(String url, RequestParams p,
			ChangeMessageListener listener) {
		mListener = listener;
		return super.post(url, p);
	}

	/**
	 * This is public and does nothing when no listener is set.
	 */
	public void sendEroMsg(int code, String info) {
		if (mListener != null) {
			mListener.fail(code, info);
		}
	}
}
