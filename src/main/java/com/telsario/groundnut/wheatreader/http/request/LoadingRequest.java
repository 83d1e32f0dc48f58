/*
 * Runs the start-up request and hands the caller the client id, user, version and cover found in
 * the reply. The listener is fixed at construction, and get passes the URL straight to the base
 * client. onSuccess maps version first, outside the try. It then reads clientid, userinfo and
 * cover only when present, also storing clientid in ChatReaderApplication. Whatever was read goes
 * to onSuccess with absent parts left null; loadImgUrl is always null.
 */
package com.telsario.groundnut.wheatreader.http.request;

import android.util.Log;

import com.google.gson.Gson;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.LoadingCover;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.bean.VersionInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingRequest extends PZAsynnClientJson
{

	public interface VersonCheckLisstener
	{
		public void onSuccess(String clientId, UserInfo user, VersionInfo version, String loadImgUrl,
				LoadingCover cover);

		public void onFailure(int errorCode, String errorMsg);
	}

	private VersonCheckLisstener listener;

	public LoadingRequest(VersonCheckLisstener listener)
	{
		this.listener = listener;
	}

	@Override
	public RequestHandle get(String url)
	{
		return super.get(url);

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
	{
		super.onFailure(statusCode, headers, responseString, throwable);

		if (listener != null)
		{
			// Both failure overloads give the HTTP status and the same network-failure text.
			listener.onFailure(statusCode, "网络请求失败");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
	{
		super.onFailure(statusCode, headers, throwable, errorResponse);

		if (listener != null)
		{
			listener.onFailure(statusCode, "网络请求失败");
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response)
	{
		super.onSuccess(statusCode, headers, response);

		VersionInfo version = null;
		UserInfo user = null;
		String clientId = null;
		String loadImgUrl = null;
		LoadingCover cover = null;
		// Mapped outside the try block, so an exception here is not handled by the catches below
		// and the listener is not called.
		version = new Gson().fromJson(response.optString("version"), VersionInfo.class);
		try
		{
			if (response.has("clientid"))
			{
				// The client id is written to the app-wide ChatReaderApplication.clientID before
				// the listener receives it.
				ChatReaderApplication.clientID = response.getString("clientid");
				clientId = response.getString("clientid");
			}
			if (response.has("userinfo"))
			{
				user = new Gson().fromJson(response.optString("userinfo"), UserInfo.class);
			}
			if (response.has("cover"))
			{
				cover = new Gson().fromJson(response.optString("cover"), LoadingCover.class);
			}
		}
		catch (JSONException e)
		{
			// An exception on one field leaves the later fields null, but the listener still gets
			// onSuccess with whatever was read.
			Log.e("error", "error:" + e.getLocalizedMessage());
		}
		catch (Exception e)
		{

		}
		if (listener != null)
		{
			listener.onSuccess(clientId, user, version, loadImgUrl, cover);
		}
	}
}
