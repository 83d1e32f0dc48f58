/*
 * Checks the state of a QR code by a POST to a caller-given URL and passes the detail fields state
 * and shortua to a GetQrcodeStateListener. post stores the listener before delegating, and
 * onSuccess reads it back once the reply arrives. Success requires a ret_code of 1; any other code
 * goes to fail with the server's message.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetQrcodeStateRequest extends PZAsynnClientJson{
	private GetQrcodeStateListener mListener;
	
	private void sendFailMsg(int errcode, String msg) {
		if (null != mListener) {
			mListener.fail(errcode, msg);
		}
	}
	
	public RequestHandle post(String url, RequestParams params,GetQrcodeStateListener listener){
		this.mListener=listener;
		return super.post(url, params);
	}
		
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject object) {
		super.onFailure(statusCode, headers, throwable, object);
		sendFailMsg(statusCode,"获取二维码状态接口数据解析失败");
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode,"获取二维码状态接口数据解析失败");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
		super.onSuccess(statusCode, headers, object);
		try {
			if (object == null) {
				sendFailMsg(statusCode, "数据加载失败");
				return;
			}
			// A missing ret_result, ret_code or ret_message throws JSONException, which is
			// reported with the HTTP status.
			JSONObject retJsonObject = (JSONObject) object.get("ret_result");
			int errcode = retJsonObject.getInt("ret_code");
			String msg = retJsonObject.getString("ret_message");
			// For example, ret_code 1 passes through, while ret_code 0 with message m calls
			// fail(0, m).
			if (errcode != 1) {
				sendFailMsg(errcode, msg);
				return;
			}
			// Both fields default to empty strings, so a reply without detail still reaches
			// success, with empty state and shortua.
			String state = "";
			String shortua = "";
			if (object.has("detail")) {
				JSONObject jsonObject = (JSONObject) object.get("detail");
				// If detail exists but lacks either key, getString throws and the parse-failure
				// message is sent with the HTTP status.
				state = jsonObject.getString("state");
				shortua = jsonObject.getString("shortua");
			}
			if(null!=mListener){
				// The code passed here is always 1, because every other code returned earlier.
				mListener.success(errcode, state,shortua);
			}
			
		} catch (JSONException e) {
			sendFailMsg(statusCode, "获取二维码状态接口数据解析失败");
		} catch (Exception e) {

		}	
	}
		
	public interface GetQrcodeStateListener{
		public void success(int code,String state,String short_ua);
		public void fail(int code,String msg);
	}
}
