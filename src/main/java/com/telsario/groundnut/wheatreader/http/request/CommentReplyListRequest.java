/*
 * Requests one page of reply comments from a single endpoint and converts the reply's "list.item"
 * array into ReplyComment objects with Gson. The replies can be filtered by comment id (optionally
 * with a reply id), by author id, or by the id being replied to. Every request method first stores
 * its ReplyCommentsListener in the shared field that all callbacks report through, so a later call
 * redirects the results of an earlier one still pending. A successful parse delivers the total
 * item count, the page count and the list, with each message reduced from HTML to plain text.
 */
package com.telsario.groundnut.wheatreader.http.request;

import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.ReplyComment;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取评论的回复评论列表的请求的实现类 （获取回复评论列表的请求类）
 */
public class CommentReplyListRequest extends PZAsynnClientJson {

	/**
	 * 回调接口
	 */
	private ReplyCommentsListener listener;

	/**
	 * 发送失败信息
	 * @param code 错误码
	 * @param message 错误信息
	 */
	private void sendFailMsg(int code, String message) {
		if (listener != null)
			listener.onFailure(code, message);
	}

	/**
	 * 获取回复评论列表
	 * @param commentId 评论ID
	 * @param pageIndex 第几页
	 * @param pageSize 单页数据条数
	 * @param listener 回调接口
	 */
	public void getReplyComments(String commentId, int pageIndex, int pageSize, ReplyCommentsListener listener){
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("CommentId", commentId);
		params.put("pageindex", pageIndex);
		params.put("pagesize", pageSize);
		// The comment-based lookups also send the current username, so
		// ChatReaderApplication.userInfo must be non-null. The author and toreplyid lookups send
		// none.
		params.put("UN",ChatReaderApplication.userInfo.username);
		get("http://api.reader.example/Product/Comment/Reply/List.aspx", params);
	}

	public void getReplyComments(String commentId, String replyId, int pageIndex, int pageSize, ReplyCommentsListener listener){
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("CommentId", commentId);
		params.put("ReplyId", replyId);
		params.put("pageindex", pageIndex);
		params.put("pagesize", pageSize);
		params.put("UN",ChatReaderApplication.userInfo.username);
		get("http://api.reader.example/Product/Comment/Reply/List.aspx", params);
	}

	/**
	 * 获取回复我的评论的列表
	 * @param authorId 作者ID
	 * @param pageIndex 第几页
	 * @param pageSize 单页数据条数
	 * @param listener 回调接口
	 */
	public void getReplyCommentsByAuthorID(String authorId, int pageIndex, int pageSize, ReplyCommentsListener listener){
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("AuthorId", authorId);
		params.put("pageindex", pageIndex);
		params.put("pagesize", pageSize);
		get("http://api.reader.example/Product/Comment/Reply/List.aspx", params);
	}

	public void getReplyCommentsByToreplyId(String toreplyId, int pageIndex, int pageSize, ReplyCommentsListener listener){
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("toreplyid", toreplyId);
		params.put("pageindex", pageIndex);
		params.put("pagesize", pageSize);
		get("http://api.reader.example/Product/Comment/Reply/List.aspx", params);
	}

	/**
	 * 请求失败
	 * @param statusCode 错误码
	 * @param headers 消息头
	 * @param throwable Throwable
	 * @param errorResponse 请求失败时返回的内容
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "请求失败");
	}

	/**
	 * 请求失败
	 * @param statusCode 错误码
	 * @param headers 消息头
	 * @param throwable Throwable
	 * @param errorResponse 请求失败时返回的内容
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "请求失败");
	}

	/**
	 * 请求失败
	 * @param statusCode 错误码
	 * @param headers 消息头
	 * @param responseString 出现问题时返回的信息
	 * @param throwable Throwable
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "请求失败");
	}

	/**
	 * 请求成功
	 * @param statusCode 错误码
	 * @param headers 消息头
	 * @param response 返回的内容
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			// A null response throws here and is reported as code 0. A reply without ret_result
			// produces no callback at all.
			if (!response.isNull("ret_result")) {
				// 判断请求的结果
				JSONObject ret_result = response.getJSONObject("ret_result");
				// Only an explicit ret_code of 0 counts as failure. A missing ret_code falls
				// through to parsing, unlike CommentListRequest, which stops without a callback.
				if (!ret_result.isNull("ret_code") && ret_result.getInt("ret_code") == 0) {
					// optString gives an empty message when ret_message is absent, instead of
					// throwing.
					if (listener != null)
						listener.onFailure(ret_result.optInt("ret_code"), ret_result.optString("ret_message"));
				} else {
					// 解析数据
					if(response.isNull("list")){// 评论列表数据为空时
						sendFailMsg(statusCode,"评论列表数据为空");
					}else{
						JSONObject list = (JSONObject) response.get("list");
						if(list.isNull("item")){// 评论列表数据为空时
							sendFailMsg(statusCode,"评论列表数据数据为空");
						}else{
							JSONArray item = list.getJSONArray("item");
							// getString throws when "pagecount" is absent, turning the whole reply
							// into a parse failure even if items are present.
							String pagecount = list.getString("pagecount");
							List<ReplyComment> recommendList = null;
							// optInt yields 0 when "count" is missing or not numeric, so
							// totalCount never causes a parse failure.
							int totalCount = list.optInt("count");
							int pageCount = 0;
							if (item != null) {
								Gson gson = new Gson();
								Type type = new TypeToken<List<ReplyComment>>(){}.getType();
								recommendList = gson.fromJson(item.toString(), type);
							}

							// A blank pagecount means 0 pages and "4" gives 4. Non-numeric text
							// throws NumberFormatException into the generic catch.
							if(StringUtil.isNotBlank(pagecount))
								pageCount = Integer.parseInt(pagecount);

							for (int i = 0; i < recommendList.size(); i++) {
								ReplyComment item2 = recommendList.get(i);
								String message = "";
								if(StringUtil.isNotBlank(item2.message))
									message = Html.fromHtml(item2.message).toString();
								item2.message = message;
							}
							// Success reports code 1 and a fixed message, not the server's
							// ret_code.
							if (listener != null)
								listener.onSuccess(1, "数据加载成功", totalCount, pageCount, recommendList);
						}
					}
				}
			}
		} catch (JSONException e2) {
			// Parse failures use code 0, the same code a server-side ret_code 0 failure produces,
			// so listeners cannot tell them apart by code alone.
			sendFailMsg(0, "数据解析失败!");
		}catch (Exception e) {
			sendFailMsg(0, "数据解析失败!");
		}
	}

	/**
	 * 回调接口
	 */
	public interface ReplyCommentsListener {
		/**
		 * 请求成功
		 * @param code 请求返回的服务器的状态
		 * @param msg 请求成功返回的提示信息
		 * @param totalCount 总共的数据条数
		 * @param pageCount 总共的页数
		 * @param recommendList 解析后的回复评论列表的集合
		 */
		public void onSuccess(int code, String msg, int totalCount, int pageCount, List<ReplyComment> recommendList);

		/**
		 * 请求失败
		 * @param code 错误码
		 * @param msg 错误信息
		 */
		public void onFailure(int code, String msg);
	}
}
