/*
 * Posts a password-recovery request to a caller-given URL and reports the server's ret_result to a
 * ForgetPwdListener. The overloaded post stores the listener before it delegates to the inherited
 * post, and the callbacks read the listener back when the reply arrives. Only a ret_code of 0
 * counts as failure; any other code is passed to success together with ret_message.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdRequest extends PZAsynnClientJson{
	private ForgetPwdListener mListener;

	private void sendFailMsg(int errcode, String msg) {
		if (null != mListener) {
			mListener.fail(errcode, msg);
		}
	}
	
	/**
	 * Returns the handle from the inherited post so the caller can keep it.
	 */
	public RequestHandle post(String url, RequestParams params,ForgetPwdListener listener){
		this.mListener=listener;
		return super.post(url, params);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject object) {
		super.onFailure(statusCode, headers, throwable, object);
		sendFailMsg(statusCode,"找回密码接口数据解析失败");
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode,"找回密码接口数据解析失败");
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
			// For example, ret_code 0 with message m calls fail(0, m), while ret_code 1 calls
			// success(1, m).
			if (errcode == 0) {
				sendFailMsg(errcode, msg);
				return;
			}
			if(null!=mListener){
				mListener.success(errcode, msg);
			}
			
		} catch (JSONException e) {
			sendFailMsg(statusCode, "找回密码接口数据解析失败");
		} catch (Exception e) {

		}	
	}
	
	public interface ForgetPwdListener{
		public void success(int code,String msg);
		public void fail(int code,String msg);
	}
}
