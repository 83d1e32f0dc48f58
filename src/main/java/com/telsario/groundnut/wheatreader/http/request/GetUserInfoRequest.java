/*
 * Fetches a user's detail record from a fixed endpoint and delivers it as a UserInfo through a
 * listener. getUser fills UN from the logged-in user held by ChatReaderApplication, while
 * getUserNoUN sends whatever params the caller built. Both store the listener before calling the
 * private get. On success the ret_result block is checked, then the userinfo object is mapped with
 * Gson. Its nested levelinfo is mapped separately and attached as levelInfo. Network failures and
 * parse exceptions go to the listener's fail.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.bean.UserLevelInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户详情请求类
 */
public class GetUserInfoRequest extends PZAsynnClientJson
{

	private GetUserInfoListener mListener;

	/**
	 * Every request from this class goes to the same URL; only the params differ.
	 */
	private RequestHandle get(RequestParams params)
	{
		return super.get("http://api.example/User/I/Detail.aspx", params);
	}

	private void sendFailMsg(int code, String msg)
	{
		if (mListener != null)
		{
			mListener.fail(code, msg);
		}
	}

	/**
	 * 发送获取用户详情的请求<br>
	 * 不用传入用户名,已默认为当前登录用户
	 * 
	 * @param listener
	 */
	public void getUser(GetUserInfoListener listener)
	{
		mListener = listener;
		RequestParams params = new RequestParams();
		// Reads ChatReaderApplication.userInfo directly, so a user must already be logged in
		// before this is called.
		params.put("UN", ChatReaderApplication.userInfo.username);
		get(params);
	}

	public void getUserNoUN(RequestParams params, GetUserInfoListener listener)
	{
		mListener = listener;
		get(params);
	}

	/*
	 * 非 Javadoc
	 * @see com.telsario.pzlibrary.http.request.PZAsynnClientJson#onFailure(int,
	 * org.apache.http.Header[], java.lang.Throwable, org.json.JSONObject)
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
	{
		super.onFailure(statusCode, headers, throwable, errorResponse);
		// Both onFailure overloads report the same text with the HTTP status code, whichever body
		// form the failure arrived in.
		sendFailMsg(statusCode, "获取用户详情接口数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
	{
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "获取用户详情接口数据解析失败");
	}

	/*
	 * 非 Javadoc
	 * @see com.telsario.pzlibrary.http.request.PZAsynnClientJson#onSuccess(int,
	 * org.apache.http.Header[], org.json.JSONObject)
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response)
	{
		super.onSuccess(statusCode, headers, response);
		try
		{
			// 解析失败
			if (response == null)
			{
				sendFailMsg(statusCode, "数据加载失败");
				return;
			}
			JSONObject obj = (JSONObject) response.get("ret_result");
			int ret_code = obj.getInt("ret_code");
			String ret_message = obj.getString("ret_message");

			// ret_code为0,结果有错误
			if (ret_code == 0)
			{
				// Here the code passed on is ret_code itself, which is 0, not the HTTP status.
				sendFailMsg(ret_code, ret_message);
				return;
			}
			if (response.isNull("userinfo"))
			{
				sendFailMsg(statusCode, "获取用户详细数据为空");
				return;
			}

			JSONObject user = (JSONObject) response.get("userinfo");


			// userinfo is read back as a string for Gson, and levelinfo is mapped on its own and
			// attached as ui.levelInfo, so a missing levelinfo key throws and ends in fail.
			UserInfo ui = new Gson().fromJson(response.getString("userinfo"), UserInfo.class);
			UserLevelInfo li = new Gson().fromJson(user.getString("levelinfo"), UserLevelInfo.class);
			ui.levelInfo = li;
			if (mListener != null)
			{
				mListener.success(ret_code, ui);
			}
		}
		catch (JSONException e)
		{
			sendFailMsg(statusCode, "获取用户详情接口数据解析失败");
		}
		catch (Exception e)
		{
			sendFailMsg(statusCode, "获取用户详情接口数据解析失败");
		}
	}

	public interface GetUserInfoListener
	{
		public void success(int code, UserInfo user);

		public void fail(int code, String msg);
	}

}
