/*
 * Loads the hot-search keyword list and delivers it as Keywords beans to a DataLoadedListener
 * through the three-argument onSuccess. getKeywords stores the listener and starts the GET. The
 * JSONObject success callback checks ret_result, then list.item, and converts the array with Gson.
 * Transport failures and parse exceptions go through sendFailMsg, which does nothing when no
 * listener is set.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.bean.Keywords;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKeywordsRequest extends PZAsynnClientJson{
	private DataLoadedListener listener;

	private void sendFailMsg(String errcode, String msg) {
		if (null != listener) {
			listener.onFailure(errcode, msg);
		}
	}
	
	public void getKeywords(DataLoadedListener listener) {
		this.listener = listener;
		RequestParams params=new RequestParams();
		// PageSize 1000 with PageIndex 1 asks for the whole list in one request, so no page count
		// is passed back.
		params.put("PageSize", 1000);
		params.put("PageIndex", 1);
		get("http://api.reader.example/Product/HotSearch/List.aspx", params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String object,
			Throwable throwable) {
		super.onFailure(statusCode, headers, object, throwable);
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
	public void onSuccess(int statusCode, Header[] headers, JSONArray object) {
		super.onSuccess(statusCode, headers, object);
		System.out.println(object);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
		super.onSuccess(statusCode, headers, object);
		try {
			// object is used without a null check, so a null body throws here and ends in the
			// generic catch with code 0; a missing ret_result returns silently.
			if (object.isNull("ret_result")) {
				return;
			}
			JSONObject ret_resultObject=object.getJSONObject("ret_result");
			// A ret_code of 0 is a server-side failure, and its code and message are forwarded.
			if (!ret_resultObject.isNull("ret_code")&&(ret_resultObject.getInt("ret_code")==0)) {
				sendFailMsg("" + ret_resultObject.optInt("ret_code"),
						ret_resultObject.optString("ret_message"));
				return;
			}
			if (object.has("list")) {
				JSONObject listObject = (JSONObject) object.get("list");
				// A missing or null item is reported with the HTTP status as the code.
				if (listObject.isNull("item")) {
					sendFailMsg("" + statusCode, "热搜列表数据为空");
					return;
				}
				JSONArray jsonArray = listObject.getJSONArray("item");
				List<Keywords> recList = null;
				if (jsonArray != null) {
					Gson gson = new Gson();
					recList = gson.fromJson(jsonArray.toString(),
							new TypeToken<List<Keywords>>() {
							}.getType());
				} else {
					sendFailMsg("" + statusCode, "热搜列表数据为空");
				}
				// Success is sent with whatever list Gson produced.
				if (listener != null) {
					listener.onSuccess("1", "加载成功!", recList);
				}
			} else {
				sendFailMsg("" + statusCode, "热搜列表数据为空");
			}
		} catch (JSONException e) {
			// Both catches send code 0 with the same message.
			sendFailMsg("0", "数据解析失败!");
		} catch (Exception e) {
			sendFailMsg("0", "数据解析失败!");
		}
	}
}
