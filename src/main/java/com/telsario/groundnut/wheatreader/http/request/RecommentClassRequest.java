/*
 * Fetches the recommendation classes for a class id and the current user, and turns the JSON reply
 * into RecommentDatas entries for a DataLoadedListener. getRecommentClassList builds the query and
 * starts the GET through the inherited client. The client later calls onSuccess or one of the
 * three onFailure overloads, and each reports through the one listener set at construction. A null
 * listener means results are dropped.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.RecommentDatas;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommentClassRequest extends PZAsynnClientJson {
	/**
	 * Set once in the constructor; every callback goes through it.
	 */
	private DataLoadedListener listener;
	public RecommentClassRequest(DataLoadedListener listener) {
		super();
		this.listener = listener;
	}
	private void sendFailMsg(String errCode,String errMsg){
		if(listener!=null){
			listener.onFailure(errCode, errMsg);
		}
	}
	/**
	 * The user name comes from the application-wide userInfo, which must be non-null here or this
	 * call throws before any request is sent.
	 */
	public void getRecommentClassList(String classId){
		 RequestParams params = new RequestParams(); 
         params.put("ClassId", classId); 
         params.put("UN", ChatReaderApplication.userInfo.username); 
         get("http://if.reader.example/Product/Recommend/Class/List.aspx", params); 
	}


	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		// Each failure overload turns the HTTP status into a string code, e.g. 500 becomes "500",
		// and pairs it with the same fixed message.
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
				// A ret_code of 0 inside ret_result is a refusal from the server: its code and
				// message go to onFailure and parsing stops. A missing ret_result or ret_code
				// falls through to list parsing.
				if(!response.isNull("ret_result")){
 					JSONObject jsonObject = response.getJSONObject("ret_result");
                     if(!jsonObject.isNull("ret_code")){
                         if(jsonObject.getInt("ret_code")==0){
                             sendFailMsg(jsonObject.getInt("ret_code")+"", jsonObject.getString("ret_message")); 
                             return;
                         }
                     }
				}
				// The listener hears a success only when a list object is present; without one, no
				// callback is made.
				if(!response.isNull("list")){

					JSONObject jsonObject = response.getJSONObject("list");
					 List<RecommentDatas> list = new ArrayList<RecommentDatas>();
					if(!jsonObject.isNull("item")){
						JSONArray jsonArray = jsonObject.getJSONArray("item");
						// Each item maps name to className and id to recclassid, and optString
						// gives "" for absent keys. For example, {"name":"A","id":"7"} yields
						// className "A" and recclassid "7". An absent item array still sends an
						// empty list to onSuccess.
						for(int i=0;i<jsonArray.length();i++){
							JSONObject obj = jsonArray.getJSONObject(i);
							RecommentDatas datas = new RecommentDatas();
							datas.className = obj.optString("name");
							datas.recclassid = obj.optString("id");
							list.add(datas);
						}
					}
	                if (listener != null) {
	                    listener.onSuccess("1", "数据加载成功", list); 
 	                }

				}
			} catch (JSONException e) {
                // Wrong JSON types or shapes are reported with code "0".
                sendFailMsg("0", "数据解析失败!"); 

			}catch(Exception e){

			}

		
	}

}
