/*
 * Requests one page of comments, either every comment for an author or the comments on one novel,
 * and turns the reply's "list.item" array into Comment objects with Gson. Each request method
 * stores its DataLoadedListener in a shared field before calling get, so the response callbacks
 * report to the listener of the most recent call. On success the listener receives the server
 * ret_code as a string, the total page count and the comments, with their HTML messages reduced to
 * plain text. Failures carry either the HTTP status or the server ret_code.
 */
package com.telsario.groundnut.wheatreader.http.request;

import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.Comment;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小说评论列表获取请求
 */
public class CommentListRequest extends PZAsynnClientJson {

	/**
	 * 数据加载监听器
	 */
	private DataLoadedListener loadedListener;
	
	/**
	 * 发送失败信息
	 * @param code 错误码
	 * @param message 错误信息
	 */
	private void sendFailMsg(String code, String message) {
		if (loadedListener != null) {
			loadedListener.onFailure(code, message);
		}
	}
	
	/**
	 * 获取作者所有评论列表
	 * @param pageIndex 当前页
	 * @param authorId 作者id
	 * @param pagesize 单页数据条数
	 * @param loadedListener 数据加载监听器
	 */
	public void getAllCommentData(int pageIndex, String authorId, int pagesize, DataLoadedListener loadedListener){
		this.loadedListener = loadedListener;
		RequestParams params = new RequestParams();
		params.put("authorId", authorId);
		// This variant sends "pageIndex" where getCommentData sends "pageindex", and it sends no
		// username.
		params.put("pageIndex", pageIndex);
		params.put("pagesize", pagesize);
		get("http://api.reader.example/Product/Comment/List.aspx", params);
	}
	
	/**
	 * 获取小说评论列表
	 * @param pageIndex 当前页
	 * @param NovelId 小说id
	 * @param pagesize 单页数据条数
	 * @param loadedListener 数据加载监听器
	 */
	public void getCommentData(int pageIndex, String NovelId, int pagesize, DataLoadedListener loadedListener) {
		this.loadedListener = loadedListener;
		RequestParams params = new RequestParams();
		params.put("NovelId", NovelId);
		params.put("pageindex", pageIndex);
		params.put("pagesize", pagesize);
		// Sending the current username requires ChatReaderApplication.userInfo to be non-null, or
		// this line throws before any request goes out.
		params.put("UN", ChatReaderApplication.userInfo.username);
		get("http://api.reader.example/Product/Comment/List.aspx", params);

	}

	/**
	 *  请求失败回调
	 * @param statusCode 错误码
	 * @param headers 消息头
	 * @param throwable Throwable
	 * @param errorResponse 请求数据失败的返回内容
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);

		sendFailMsg(statusCode + "", "获取小说评论列表接口数据失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode + "", "数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode + "", "数据解析失败");
	}

	/**
	 * 请求成功回调
	 * @param json 服务器返回的数据
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
		super.onSuccess(statusCode, headers, json);

		try {
			if (json == null) {
				sendFailMsg(String.valueOf(statusCode),"数据加载失败");
			} else {
				// When ret_result is missing, or when ret_code is missing below, the method
				// returns without calling the listener at all.
				if(!json.isNull("ret_result")){
					// 判断请求结果
					JSONObject ret_result = json.getJSONObject("ret_result");
				if(ret_result.isNull("ret_code")){
					return;
				}else{
				int ret_code = ret_result.getInt("ret_code");
				
				// ret_code 0 is the server's failure signal, so {"ret_code":0,"ret_message":"m"}
				// gives onFailure("0", "m").
				if (ret_code == 0) {
					sendFailMsg(ret_code + "", ret_result.getString("ret_message"));
				} else {
					 if(json.isNull("list")){
							sendFailMsg(String.valueOf(statusCode),"评论列表数据为空");
						}else{
							JSONObject list = (JSONObject) json.get("list");
							if(list.isNull("item")){
								sendFailMsg(String.valueOf(statusCode),"评论列表数据为空");
							}else{
								JSONArray item = list.getJSONArray("item");
								// getString throws when "pagecount" is absent, which sends the
								// whole reply to the catch block as a parse failure.
								String pagecount = list.getString("pagecount");
								
								List<Comment> results = null;
								int pageCount = 0;
								if (item != null) {
									Gson gson = new Gson();
									Type type = new TypeToken<List<Comment>>() {
									}.getType();
									results = gson.fromJson(item.toString(), type);
								}
								
								// A blank pagecount leaves pageCount at 0 and "5" yields 5. A
								// non-numeric value throws and is reported by the catch block.
								if (StringUtil.isNotBlank(pagecount)) {
									pageCount = Integer.parseInt(pagecount);
								}
								for (int i = 0; i < results.size(); i++) {
									Comment comment = results.get(i);
									String message = "";
									if (StringUtil.isNotBlank(comment.getMessage()))
										message = Html.fromHtml(comment.getMessage()).toString();
										
									comment.setMessage(message);
								}
								
								if (loadedListener != null) {
									// The message argument is null, so listeners cannot rely on it
									// on success.
									loadedListener.onSuccess(ret_code + "", null, pageCount, results);
								}
							}
						}
				}
			}
			}
			}
		} catch (Exception e) {
			// Every parse error, JSON or otherwise, is reported with the HTTP status as its code
			// rather than a server code.
			sendFailMsg(statusCode+"","获取小说评论列表接口数据解析失败");
		}
	}

}
