/*
 * Submits a registration and reports the server's result to RegisterListener. post stores the
 * listener and sends the caller's URL and parameters, and the async client then calls onSuccess or
 * one of two onFailure overloads. Only ret_code 1 counts as success. Every other code, including
 * 0, goes to fail with the server's message.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册帐号
 * 
 */
public class RegisterRequest extends PZAsynnClientJson {
	
	private RegisterListener mListener;

	public RegisterRequest() {
		super();
	}
	private void sendFailMsg(int errorCode,String errMsg){
		if(mListener!=null){
			mListener.fail(errorCode, errMsg);
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		// Transport failures reuse the parse-failure message and pass the HTTP status as the code.
		sendFailMsg(statusCode, "注册接口数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "注册接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if(response==null){
				sendFailMsg(statusCode, "数据加载失败");
				return ;
			}
             JSONObject ret_result = (JSONObject) response.get("ret_result");
             
             int ret_code = ret_result.getInt("ret_code");
             String ret_message = ret_result.getString("ret_message");
             // For example, ret_code 2 gives fail(2, server message), and 1 goes on to success.
             if(ret_code!=1){
                 sendFailMsg(ret_code, ret_message); 
                 return;
             }

	    	if(mListener!=null){
	     	 mListener.success(ret_code, ret_message);
	    	}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "注册接口数据解析失败");
		}catch(Exception e){
			sendFailMsg(statusCode, "注册接口数据解析失败");
		}
	}
	/** 
	 * 用户注册帐号
	 * @param url
	 * @param params
	 * @param listener
	 */
    public RequestHandle post(String url, RequestParams params, RegisterListener listener){
    	// The listener is stored before sending so the callbacks can find it; a later post
    	// replaces it.
    	this.mListener = listener;
        return super.post(url, params);
    }  
    
	/**
	 * Codes stay ints here, unlike the string codes the other request listeners get.
	 */
	public  interface RegisterListener{
		void success(int code,String message);
		void fail(int code,String message);
	}


}
