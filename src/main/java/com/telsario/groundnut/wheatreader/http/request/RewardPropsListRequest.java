/*
 * Fetches the reward props and hands them to a RewardPropsListListener. get stores the listener
 * and starts the request; onSuccess checks the ret_result envelope, then maps list.item into
 * RewardPropsData with Gson, and each failure path goes through sendFailMsg.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.bean.RewardPropsData;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打赏道具列表（全部道具，或某个道具的快捷数量）。The reply carries the props in
 * "list":{"item":[{"id","name","count","fee","brief"}]}; ret_code 0 is a failure, and a reply
 * without list or item is reported as a failure too.
 */
public class RewardPropsListRequest extends PZAsynnClientJson {
    /**
     * One listener per instance; calling get again replaces it for any reply still in flight.
     */
    private RewardPropsListListener mListener;

    public interface RewardPropsListListener {
        void success(int code, List<RewardPropsData> list);

        void fail(int code, String message);
    }

    /**
     * Failure reports are dropped when no listener is set.
     */
    private void sendFailMsg(int code, String message) {
        if (mListener != null) {
            mListener.fail(code, message);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // Both failure overloads send the HTTP status with the same text, so callers cannot tell a
        // JSON error body from a plain one.
        sendFailMsg(statusCode, "请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        sendFailMsg(statusCode, "请求失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (response == null) {
                sendFailMsg(statusCode, "数据加载失败");
                return;
            }
            // An absent ret_result, ret_code or ret_message throws JSONException and ends in the
            // parse-failure message with the HTTP status.
            JSONObject retResult = (JSONObject) response.get("ret_result");
            int ret_code = retResult.getInt("ret_code");
            String ret_message = retResult.getString("ret_message");
            if (ret_code == 0) {
                sendFailMsg(ret_code, ret_message);
                return;
            }
            // A reply with list but no item, or item set to null, ends here with ret_code and the
            // empty-list message.
            if (response.isNull("list") || response.getJSONObject("list").isNull("item")) {
                sendFailMsg(ret_code, "道具列表为空");
                return;
            }
            // The item array is turned back into text so Gson can bind it; a prop with a
            // non-numeric count or fee makes Gson throw, which the second catch reports.
            String items = response.getJSONObject("list").getJSONArray("item").toString();
            List<RewardPropsData> datas = new Gson().fromJson(items,
                    new TypeToken<List<RewardPropsData>>() {
                    }.getType());
            if (mListener != null) {
                mListener.success(ret_code, datas);
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "道具列表数据解析失败");
        } catch (Exception e) {
            sendFailMsg(statusCode, "道具列表数据解析失败");
        }
    }

    /**
     * params may be null (all props).
     */
    public RequestHandle get(String url, RequestParams params, RewardPropsListListener listener) {
        // Set before the request goes out so the callbacks can reach it.
        this.mListener = listener;
        return super.get(url, params);
    }
}
