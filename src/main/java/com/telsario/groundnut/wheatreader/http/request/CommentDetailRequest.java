/*
 * Fetches one comment's detail by posting its id and the current username, then maps the reply's
 * "detail" object onto a Comment with Gson and hands it to a ChangeMessageListener. post stores
 * the listener in mListener before sending, and every later callback reads that field. A new call
 * therefore replaces the listener of any request still pending. The message text is reduced from
 * HTML to plain text before delivery.
 */
package com.telsario.groundnut.wheatreader.http.request;

import android.text.Html;

import com.google.gson.Gson;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.Comment;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论详情获取接口的实现
 */
public class CommentDetailRequest extends PZAsynnClientJson {

	/**
	 * post请求
	 * @param path 请求路径
	 * @param params 请求参数集合
	 * @param listener 接口监听器
	 */
	public RequestHandle post(String path,RequestParams params, ChangeMessageListener listener) {
		// Must be set before super.post, since the response callbacks report only through
		// mListener.
		this.mListener = listener;
		return super.post(path, params);
	}



	public void getCommentDetail(String CommentId, ChangeMessageListener listener){
		RequestParams params = new RequestParams();
		params.add("CommentId", CommentId);
		// Reads the username from the application-wide userInfo, so a null userInfo throws here
		// before any request is sent.
		params.add("UN",ChatReaderApplication.userInfo.username);
		post("http://api.reader.example/Product/Comment/Detail.aspx", params, listener);
	}
	/**
	 * 回调接口
	 */
	private ChangeMessageListener mListener;

	/**
	 * 发送错误信息
	 * @param i 错误码
	 * @param msg 错误信息
	 */
	public void sendEroMsg(int i, String msg) {
		if (mListener != null) {
			mListener.fail(i, msg);
		}
	}

	/**
	 * 请求失败
	 * @param statusCode 错误码
	 * @param headers 消息头
	 * @param throwable Throwable
	 * @param errorResponse 失败时返回的具体内容
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);

		if (mListener != null) {
			sendEroMsg(statusCode, "获取评论详情接口失败");
		}

	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendEroMsg(statusCode, "获取评论详情接口失败");
	}

	/**
	 * 请求成功
	 * @param json 返回的数据
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
		super.onSuccess(statusCode, headers, json);
		try {
			if (json == null) {
				sendEroMsg(statusCode,"数据加载失败");
			} else {
				// 判断请求结果
				JSONObject ret_result = (JSONObject) json.get("ret_result");
				// getInt and getString throw when ret_result lacks these keys, and the catch
				// blocks below report that as code -1.
				final int ret_code = ret_result.getInt("ret_code");
				final String ret_message = ret_result.getString("ret_message");

				// ret_code 0 is the server's failure signal and is forwarded with its message as
				// fail(0, message).
				if (ret_code == 0) {
					sendEroMsg(ret_code, ret_message);
				} else {
					Comment detailComment = null;
					// Without a "detail" key the success callback still runs, carrying a null
					// Comment.
					if(json.has("detail")){
						JSONObject detail = json.getJSONObject("detail");
						Gson gson = new Gson();
						detailComment = gson.fromJson(detail.toString(), Comment.class);
					}
					if (detailComment != null) {
						// Html.fromHtml strips markup and decodes entities, so "<b>hi</b>" becomes
						// "hi". A blank message becomes the empty string.
						detailComment.setMessage(StringUtil.isNotBlank(detailComment.getMessage())?Html.fromHtml(detailComment.getMessage()).toString():"");
					}
					if(mListener != null){
						mListener.success(ret_code, detailComment);
					}
				}
			}
		} catch (JSONException e) {
			sendEroMsg(-1, "数据解析失败");
		}catch (Exception e) {
			sendEroMsg(-1, "数据解析失败");
		}
	}

	/**
	 * 评论详情回调接口
	 */
	public interface ChangeMessageListener {
		/**
		 * @param ret_code 请求的返回的服务器状态
		 * @param detailComment 解析过后的评论信息详情对象
		 */
		public void success(int ret_code, Comment detailComment);

		/**
		 * 请求失败的回调方法
		 * @param i 错误码
		 * @param msg 错误信息
		 */
		public void fail(int i, String msg);
	}
}
