/*
 * Loads the signed-in user's subscription list and reports it to a DataLoadedListener.
 * getSubscriberList stores the listener, adds the user name and starts a fixed GET; onSuccess then
 * reads the ret_result envelope and list, passing page count and parsed Subscriber items on, with
 * failure codes sent as strings.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.Subscriber;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订阅：type 为 chapter 时是订阅的章节，为 novel 时是订阅的全书
 */
public class SubscriberRequest extends PZAsynnClientJson{
	private DataLoadedListener listener;

	private void sendFailMsg(String errcode, String msg) {
		if (null != listener) {
			listener.onFailure(errcode, msg);
		}
	}

	/**
	 * params must not be null, since UN is put into it; a null user name is sent as "".
	 */
	public void getSubscriberList(RequestParams params, DataLoadedListener listener) {
		this.listener = listener;
		params.put("UN", ChatReaderApplication.userInfo.username!=null?ChatReaderApplication.userInfo.username:"");
		get("http://api.reader.example/User/Order/SubscribeList.aspx", params);

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String object,
			Throwable throwable) {
		super.onFailure(statusCode, headers, object, throwable);
		// Three failure overloads cover string, array and object bodies; each reports the HTTP
		// status.
		sendFailMsg("" + statusCode, "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray object) {
		super.onFailure(statusCode, headers, throwable, object);
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject object) {
		super.onFailure(statusCode, headers, throwable, object);
		sendFailMsg("" + statusCode, "请求失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
		super.onSuccess(statusCode, headers, object);
		int pagecount = 0;
		try {
			// A reply without ret_result fails with the HTTP status and an empty message.
			if (object.isNull("ret_result")) {
				sendFailMsg("" + statusCode, "");
				return;
			}
			JSONObject ret_resultObject=object.getJSONObject("ret_result");
			// ret_code 0 goes to the three-argument onSuccess with the server's code, message and
			// null data rather than to onFailure.
			if (!ret_resultObject.isNull("ret_code")&&(ret_resultObject.getInt("ret_code")==0)) {
				if (listener != null) {
					listener.onSuccess("" + ret_resultObject.optInt("ret_code"),
							ret_resultObject.optString("ret_message"), null);
				}
				return;
			}
			if (object.has("list")) {
				JSONObject listObject = (JSONObject) object.get("list");
				if (listObject.has("pagecount")) {
					// getInt also accepts a numeric string; other text throws and ends in the "0"
					// parse failure.
					pagecount = listObject.getInt("pagecount");
				}
				if (listObject.isNull("item")) {
					sendFailMsg("" + statusCode, "订阅列表数据为空");
					return;
				}
				JSONArray jsonArray = listObject.getJSONArray("item");
				List<Subscriber> recList = null;
				if (jsonArray != null) {
					Gson gson = new Gson();
					recList = gson.fromJson(jsonArray.toString(),
							new TypeToken<List<Subscriber>>() {
							}.getType());
				}
				if (listener != null) {
					// The success code is the literal "1", not the server's ret_code; an empty
					// item array gives an empty list.
					listener.onSuccess("1", "加载成功!", pagecount, recList);
				}
			} else {
				// A reply with no list key fails with the HTTP status and an empty message.
				sendFailMsg("" + statusCode, "");
			}
		} catch (JSONException e) {
			sendFailMsg("0", "数据解析失败!");
		} catch (Exception e) {
			sendFailMsg("0", "数据解析失败!");
		}
	}
}
