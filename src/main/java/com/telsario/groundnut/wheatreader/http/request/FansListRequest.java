/*
 * Loads a follower list from a caller-supplied URL and passes it to a FanListListener together
 * with page and total counts. getFans records the listener and starts the GET. The JSONObject
 * success callback hands the body to getData, which checks ret_result, reads list.pagecount,
 * list.totalcount and list.item, and converts item to FriendInfo beans. A top-level JSON array or
 * any transport failure is reported through sendFailMsg instead.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.bean.FriendInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansListRequest extends PZAsynnClientJson {
	private FanListListener listener = null;

	@SuppressWarnings("unchecked")
	private void getData(JSONObject object) {
		int pagecount = 0, totalCount = 0;
		List<FriendInfo> list = null;
		// A null body is reported with code -1.
		if (null == object) {
			sendFailMsg("-1", "数据加载失败");
			return;
		}
		try {
			// A missing ret_result does not stop parsing; only an explicit ret_code of 0 does.
			if (!object.isNull("ret_result")) {
				JSONObject retObject = object.getJSONObject("ret_result");
				if (!retObject.isNull("ret_code")
						&& retObject.getInt("ret_code") == 0) {
					sendFailMsg(retObject.getInt("ret_code") + "",
							retObject.getString("ret_message"));
					return;
				}
			}
			if (object.has("list")) {
				JSONObject listObject = object.getJSONObject("list");
				// totalcount is read only when pagecount exists; if pagecount is present but
				// totalcount is not, getInt throws and the parse-failure message is sent.
				if (listObject.has("pagecount")) {
					pagecount = listObject.getInt("pagecount");
					totalCount = listObject.getInt("totalcount");
				}
				// optString hands item to Gson as JSON text; with no item, the list stays null but
				// success still fires.
				if (listObject.has("item")) {
					Gson gson = new Gson();
					list = (List<FriendInfo>) gson.fromJson(
							listObject.optString("item"),
							new TypeToken<List<FriendInfo>>() {
							}.getType());
				}
				if (null != listener) {
					listener.success("1", "请求成功", pagecount, totalCount, list);
				}
			} else {
				// A body without a list object is reported with an empty code string.
				sendFailMsg("", "数据为空");
			}
		} catch (JSONException e) {
			sendFailMsg("0", "数据解析失败");
		} catch (Exception e) {
			sendFailMsg("0", "数据解析失败");
		}
	}

	private void sendFailMsg(String code, String msg) {
		if (null != listener) {
			listener.fail(code, msg);
		}
	}

	public void getFans(String url, RequestParams params, FanListListener listener) {
		this.listener = listener;
		get(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String object,
			Throwable throwable) {
		super.onFailure(statusCode, headers, object, throwable);
		sendFailMsg(statusCode + "", "请求失败");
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
		sendFailMsg(statusCode + "", "请求失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray object) {
		super.onSuccess(statusCode, headers, object);
		// A top-level array is not the expected shape, so it is reported as a failure.
		sendFailMsg(statusCode + "", "请求数据返回错误");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
		super.onSuccess(statusCode, headers, object);
		getData(object);
	}
	

	public interface FanListListener {
		public void success(String code, String msg, int pageCount, int count, Object object);

		public void fail(String code, String msg);
	}
}
