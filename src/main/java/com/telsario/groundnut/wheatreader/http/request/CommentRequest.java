package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论接口请求的实现
 */
public class CommentRequest extends PZAsynnClientJson {

	/**
	 * 数据加载成功的监听器
	 */
	private DataLoadedListener listener;

	/**
	 * The listener may be null, in which case every result is silently dropped.
	 */
	public CommentRequest(DataLoadedListener listener) {
		this.listener = listener;
	}

	/**
	 * 发送失败的错误信息
	 * @param code 错误码
	 * @param msg 错误信息
	 */
	private void sendFailMsg(String code, String msg) {
		if (listener != null) {
			listener.onFailure(code, msg);
		}
	}

	/**
	 * 发布新评论
	 * @param NovelId 小说ID
	 * @param message 评论内容
	 */
	public void comments(String NovelId, final String message) {
		// Sent with GET, so the comment text travels in the query string.
		RequestParams params = new RequestParams();
		params.put("NovelId", NovelId);
		params.put("Message",message);
		params.put("UN",ChatReaderApplication.userInfo.username);
		get("http://api.reader.example/Product/Comment/Send.aspx", params);
	}

	/**
	 * 发布新回复
	 * @param commentId 评论ID
	 * @param replyId 回复评论ID
	 * @param message 回复内容
	 */
	public void replyComment(String commentId, String  replyId, final String message){
		RequestParams params = new RequestParams();
		params.put("ReplyId", replyId);
		params.put("CommentId", commentId);
		params.put("Message",message);
		// Requires ChatReaderApplication.userInfo to be set.
		params.put("UN",ChatReaderApplication.userInfo.username);
		get("http://api.reader.example/Product/Comment/Reply/Send.aspx", params);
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
		// The HTTP status becomes a string code, e.g. 403 becomes "403".
		sendFailMsg(statusCode + "", "请求失败");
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
		sendFailMsg(statusCode + "", "请求失败");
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
		sendFailMsg(statusCode + "", "请求失败");
	}

	/**
	 * 请求成功
	 * @param statusCode 错误码
	 * @param headers 消息头
	 * @param json 返回的数据内容
	 */
	@Override
	public void onSuccess(int statusCode, Header[]headers, JSONObject json) {
		super.onSuccess(statusCode, headers, json);
		try {
			// When ret_result or ret_code is absent, no callback fires.
			if (!json.isNull("ret_result")) {
				JSONObject data = json.getJSONObject("ret_result");
				if (!data.isNull("ret_code")) {
					int ret_code = data.getInt("ret_code");
					// Only a ret_code of 1 is success here. Every other value, including 0, goes
					// to onFailure with the server's message.
					if (ret_code == 1) {
						if (listener != null) {
							// No data object is returned; posting only reports the outcome.
							listener.onSuccess(data.optInt("ret_code") + "", data.optString("ret_message"), null);
						}
					} else {
						sendFailMsg(data.getInt("ret_code") + "", data.getString("ret_message"));
					}
				}
			}
		} catch (JSONException e) {
			// Parse errors use code "0".
			sendFailMsg("0", "数据解析失败!");
		}catch (Exception e) {
		}
	}

}
