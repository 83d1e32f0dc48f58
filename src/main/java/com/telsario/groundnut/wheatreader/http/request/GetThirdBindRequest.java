/*
 * Asks the server for the third-party accounts bound to a user and returns their platform names
 * through a listener. post stores the listener and starts the request. The JSON callbacks then
 * check ret_result.ret_code and treat 0 as a server-side error. Otherwise they read list.item into
 * a list of platform strings and report either success or fail. The listener field is shared state
 * set by post, so post must run before any callback fires, or results are dropped.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户绑定的第三方账号的请求类
 */
public class GetThirdBindRequest extends PZAsynnClientJson
{

	/**
	 * Set by post and read by the callbacks; while it is null, results and errors are silently
	 * discarded.
	 */
	private ThirdBindListener mListener;

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
	{
		super.onFailure(statusCode, headers, throwable, response);
		if (mListener != null)
		{
			sendEroMsg(statusCode, "获取第三方绑定账号接口失败");
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response)
	{
		super.onSuccess(statusCode, headers, response);
		try
		{
			if (response == null)
			{
				sendEroMsg(statusCode, "数据加载失败");
				return;
			}
			// A missing ret_result or list key makes get throw JSONException, which ends in the
			// parse-failure message with code -1.
			JSONObject obj = (JSONObject) response.get("ret_result");
			int ret_code = obj.getInt("ret_code");
			String ret_message = obj.getString("ret_message");

			// ret_code为0,结果有错误
			if (ret_code == 0)
			{
				sendEroMsg(ret_code, ret_message);
				return;
			}

			List<String> thirds = null;
			JSONObject listObj = (JSONObject) response.get("list");
			if (listObj.isNull("item"))
			{
				sendEroMsg(statusCode, "获取第三方绑定账号数据为空");
				return;
			}
			JSONArray array = listObj.getJSONArray("item");
			if (array != null)
			{
				thirds = new ArrayList<String>();
				// 填充第三方平台名称
				for (int i = 0; i < array.length(); i++)
				{
					thirds.add(array.getJSONObject(i).getString("platform"));
				}
			}
			if (mListener != null)
			{
				mListener.success(ret_code, thirds);
			}
		}
		catch (JSONException e)
		{
			// Parse errors are reported with code -1 rather than the HTTP status, so callers can
			// tell them apart from server codes.
			sendEroMsg(-1, "数据解析失败");

		}
		catch (Exception e)
		{
		}
	}

	public RequestHandle post(String url, RequestParams params, ThirdBindListener listener)
	{
		this.mListener = listener;
		return super.post(url, params);
	}

	public void sendEroMsg(int errorCode, String Msg)
	{
		if (mListener != null)
		{

			mListener.fail(errorCode, Msg);
		}
	}

	public interface ThirdBindListener
	{
		public void success(int code, List<String> thirds);

		public void fail(int code, String msg);
	}

}
