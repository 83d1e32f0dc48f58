/*
 * Loads the red packets attached to a novel for a user, and returns their count and list to a
 * DataLoadedListener. get stores the listener and starts the GET, and the async client then calls
 * onSuccess or one of two onFailure overloads. onSuccess walks ret_result, then list, then
 * list.item and list.count. A missing level ends in onFailure rather than an empty success.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.bean.RedPacketInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包列表
 * 
 */
public class RedPacketListRequest extends PZAsynnClientJson{

/**
 * Replaced on every get; replies to this instance go to the listener stored last.
 */
private DataLoadedListener mListener;

	private void sendFailMsg(int errorCode,String errMsg){
		if(mListener!=null){
			mListener.onFailure(errorCode+"", errMsg);
	    }
	}
	/**
	 * 获取红包列表
	 * @param novelId
	 * @param un
	 * @param listener
	 */
	public RequestHandle get(String novelId,String un,final DataLoadedListener listener){
		this.mListener = listener;
        RequestParams params = new RequestParams();
        params.put("NovelId", novelId); 
        params.put("UN", un);
        return super.get("http://if.reader.example/RedPacket/List.aspx", params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode,"请求失败");
	}
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode,"请求失败");
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if(response==null){
				sendFailMsg(statusCode, "数据加载失败");
				return;
			}
             JSONObject ret_result = (JSONObject) response.get("ret_result");
             
             int ret_code = ret_result.getInt("ret_code");
             String ret_message = ret_result.getString("ret_message");
             // ret_code 0 means the server refused, and its message is passed on.
             if(ret_code==0){
                 sendFailMsg(ret_code, ret_message); 
                 return;
             }
             // A missing list and a missing item array both give the same "no packets" failure
             // with the server's ret_code, so callers see an empty result through onFailure.
             if(response.isNull("list")){
            	 sendFailMsg(ret_code,"当前没有红包"); 
            	 return;
             }
             JSONObject json_list = (JSONObject) response.get("list");
             
             if(json_list.isNull("item")){
            	 sendFailMsg(ret_code,"当前没有红包"); 
            	 return;
             }
             
             JSONArray jsonItemArray = (JSONArray) json_list.get("item");//item数组

             // count must be a JSON string: a number throws ClassCastException, and an absent key
             // throws JSONException. Both are reported as parse failures.
             String countStr= (String) json_list.get("count");//红包数量
             List<RedPacketInfo> redList=null;
		     if(jsonItemArray!=null){
			   Gson gson = new Gson();
			   // Gson maps each element of the item array to a RedPacketInfo; the TypeToken keeps
			   // the List element type.
			   redList=gson.fromJson(jsonItemArray.toString(),new TypeToken<List<RedPacketInfo>>(){}.getType());
		     }
             int countReds=0;
	    	 // A blank count leaves countReds at 0. "12" gives 12, and "abc" throws
	    	 // NumberFormatException, which is caught below.
	    	 if(StringUtil.isNotBlank(countStr)){
	     		countReds=Integer.parseInt(countStr);
		     }
		    	if(mListener!=null){
		     	 // The listener gets the code as text, the server message, the parsed count and
		     	 // the list.
		     	 mListener.onSuccess(ret_code+"", ret_message, countReds,redList);
		    	}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "读取红包列表接口数据解析失败");
		}catch(ClassCastException | NumberFormatException e){
			sendFailMsg(statusCode, "读取红包列表接口数据解析失败");
		}catch(Exception e){
		}
	}
	

}
