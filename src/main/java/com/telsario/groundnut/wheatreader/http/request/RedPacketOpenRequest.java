/*
 * Opens a red packet for the current user and reports the server's verdict to a
 * DataLoadedListener. get stores the listener, sends the packet id and user name as a GET, and the
 * async client then calls onSuccess or one of three onFailure overloads. onSuccess treats ret_code
 * 0 as failure and any other code as success, passing the server message and an empty data string.
 * A reply without ret_result or ret_code is reported as a parse failure.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包
 * 
 */
public class RedPacketOpenRequest extends PZAsynnClientJson {
	/**
	 * Null until get is called, then replaced on each call; sendFailMsg skips a null listener.
	 */
	private DataLoadedListener listener;
	public RedPacketOpenRequest() {
		super();
	}
	private void sendFailMsg(String errCode,String errMsg){
		if(listener!=null){
			listener.onFailure(errCode, errMsg);
		}
	}
	
	/**
	 * 拆红包
	 * @param listener
	 * @param RedPacketId 红包id
	 */
	public void get(DataLoadedListener listener,String RedPacketId){
		this.listener = listener;
        RequestParams params = new RequestParams(); 
        params.put("RedPacketId", RedPacketId); 
        // The user name comes from the application-wide userInfo, which must be set before this
        // call.
        params.put("UN", ChatReaderApplication.userInfo.username); 

        get("http://if.reader.example/RedPacket/Open/Update.aspx", params); 
    } 

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode+"","请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode+"","请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode+"","请求失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);

			try {
				if(!response.isNull("ret_result")){
                    JSONObject jsonObject = response.getJSONObject("ret_result");
                    if(!jsonObject.isNull("ret_code")){
                        // ret_code 0 means the packet was not opened; the server's code and
                        // message go to onFailure.
                        if(jsonObject.getInt("ret_code")==0){
                            if(listener!=null){
                                listener.onFailure(jsonObject.optInt("ret_code") + "", jsonObject.optString("ret_message")); 
 	                         }
                            return;
                         }
                         // Any nonzero ret_code counts as opened, e.g. 1 gives onSuccess("1",
                         // message, "").
                         listener.onSuccess(jsonObject.optInt("ret_code") + "", jsonObject.optString("ret_message"), ""); 
                         return;
                    }
				}
				// Reached only when ret_result or its ret_code is absent.
				sendFailMsg("0", "数据解析失败!");

			} catch (JSONException e) {
                sendFailMsg("0", "数据解析失败!"); 

			}catch(Exception e){

			}

	}
}
