/*
 * Requests one page of recommended items for a class and the current user, then packs the page
 * metadata and the items into one RecommentDatas for the listener. getRecomments sends classId,
 * the user name, pageindex and pagesize, and the async client then calls onSuccess or an onFailure
 * overload. onSuccess checks ret_result, fills the metadata from the list object, and has Gson
 * turn the item array into Recomment objects. A parse error ends in onFailure with code "0".
 * Otherwise success is reported even when list is absent.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.Recomment;
import com.telsario.groundnut.wheatreader.bean.RecommentDatas;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommentRquest extends PZAsynnClientJson {
	private DataLoadedListener listener;
	public RecommentRquest(DataLoadedListener listener) {
		super();
		this.listener = listener;
	}
	private void sendFailMsg(String errCode,String errMsg){
		if(listener!=null){
			listener.onFailure(errCode, errMsg);
		}
	}
	/**
	 * The user name is read from the application-wide userInfo, which must be set before this is
	 * called.
	 */
	public void getRecomments(String classId,int pageindex,int pagesize){
		 RequestParams params = new RequestParams(); 
         params.put("classId", classId); 
         params.put("UN", ChatReaderApplication.userInfo.username); 
         params.put("pageindex", pageindex);
         params.put("pagesize", pagesize);
         get("http://if.reader.example/Product/Recommend/List.aspx", params); 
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
		// Created before parsing so the success callback below always has an object to pass. When
		// list is missing, its fields stay at their defaults.
		RecommentDatas datas = new RecommentDatas();
			try {
				if(!response.isNull("ret_result")){
 					JSONObject jsonObject = response.getJSONObject("ret_result");
                     if(!jsonObject.isNull("ret_code")){
                         // As with the class list, a ret_code of 0 is a refusal and is sent to
                         // onFailure with the server's message.
                         if(jsonObject.getInt("ret_code")==0){
                             sendFailMsg(jsonObject.getInt("ret_code")+"", jsonObject.getString("ret_message")); 
                             return;
                         }
                     }
				}
				if(!response.isNull("list")){

					JSONObject jsonObject = response.getJSONObject("list");
					// optString and optInt give "" or 0 for missing keys, so a list without
					// pagecount reports pagecount 0.
					datas.recclassid = jsonObject.optString("recclassid");
					datas.count = jsonObject.optInt("count");
					datas.pageindex = jsonObject.optInt("pageindex");
					datas.pagecount = jsonObject.optInt("pagecount");
					List<Recomment> list = new ArrayList<Recomment>();
					if(!jsonObject.isNull("item")){
						// item is read as text and parsed again by Gson into List<Recomment>. The
						// anonymous TypeToken keeps the element type that erasure would otherwise
						// drop. Without item, datas.items is left unset.
						String temp = jsonObject.getString("item");
						Gson gson = new Gson();
						list = gson.fromJson(temp, new TypeToken<List<Recomment>>(){}.getType());
						datas.items = list;
					}

				}
			} catch (JSONException e) {
                sendFailMsg("0", "数据解析失败!"); 
                // Returning here skips the success callback below, so a parse failure never also
                // reports success.
                return;
			}catch(Exception e){
				sendFailMsg("0", "数据解析失败!");
				return;
			}
			

                // Reached only when no exception occurred and ret_code was not 0.
                if (listener != null) {
                    listener.onSuccess("1", "加载完成", datas); 
 	            }            
                
		
	}

}
