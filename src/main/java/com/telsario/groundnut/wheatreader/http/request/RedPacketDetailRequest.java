/*
 * Fetches the detail of one red packet by id and user name, and decodes it with Gson into a
 * RedPacketInfo. get stores the listener it is given and starts the GET. onSuccess and onFailure
 * later report to that listener through this class's own two-method interface. Because the
 * listener is held in a field, a second get on the same instance replaces the listener that will
 * receive the earlier reply.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.telsario.groundnut.wheatreader.bean.RedPacketInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包内容
 * 
 */
public class RedPacketDetailRequest extends PZAsynnClientJson  {
	
	/**
	 * Replaced on each get; callbacks use whichever listener is stored when the reply arrives.
	 */
	private RedPacketDetailListener mListener;

	/**
	 * 错误信息
	 * @param errorCode
	 * @param errMsg
	 */
	private void sendFailMsg(int errorCode,String errMsg){
		// Integer codes reach the listener as strings, e.g. 404 becomes "404".
		if(mListener!=null){
			mListener.fail(errorCode+"", errMsg);
	    }
	}

	/**
	 * 获取红包内容
	 * @param redPacketId 红包id 
	 * @param un          用户名
	 * @param listener
	 */
	public RequestHandle get(String redPacketId,String un,final RedPacketDetailListener listener){
		// Stored before the request starts so it is in place when the callbacks fire.
		this.mListener = listener;
        RequestParams params = new RequestParams();
        params.put("RedPacketId", redPacketId); 
        params.put("UN", un); 
        return super.get("http://if.reader.example/RedPacket/Detail.aspx", params);
	}
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "请求失败");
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
             // ret_result, ret_code and ret_message are required here. A missing key throws
             // JSONException and ends in the parse-failure message.
             JSONObject ret_result = (JSONObject) response.get("ret_result");
             
             int ret_code = ret_result.getInt("ret_code");
             String ret_message = ret_result.getString("ret_message");
             // ret_code 0 is the server's refusal and carries its own message.
             if(ret_code==0){
                 sendFailMsg(ret_code, ret_message); 
                 return;
             }
             // A reply with a nonzero code but no detail is still a failure and keeps that code.
             if(response.isNull("detail")){
            	 sendFailMsg(ret_code,"红包记录为空！"); 
            	 return;
             }
             JSONObject jobj = (JSONObject) response.get("detail");//内容
             Gson gson = new Gson();
             // detail is turned back into text so Gson can map its fields onto RedPacketInfo.
             RedPacketInfo redPacketInfo=gson.fromJson(jobj.toString(), RedPacketInfo.class);
		    	if(mListener!=null){
		     	 mListener.success(ret_code+"", redPacketInfo);
		    	}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "读取红包详情接口数据解析失败");
		}catch(Exception e){
			sendFailMsg(statusCode, "请求失败");
		}
	}
	
	public  interface RedPacketDetailListener{
		void success(String code, RedPacketInfo reInfo);

		void fail(String code, String message);
	}
	
}
