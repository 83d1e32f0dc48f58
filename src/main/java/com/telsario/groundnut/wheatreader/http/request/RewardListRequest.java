/*
 * Fetches one page of a reward ranking and hands the parsed users and page count to a
 * RewardListListener. get stores the listener and starts the request; the HTTP callbacks then
 * check the ret_result envelope and the list, turning each outcome into a success or fail call.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.bean.RewardData;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打赏排行榜（用户、小说或作者）。The reply carries "list":{"pagecount":N,"item":[RewardData]};
 * pagecount may be a number or a numeric string. ret_code 0 is a failure, and so is a reply
 * without list or item.
 */
public class RewardListRequest extends PZAsynnClientJson {
    /**
     * Set by get and read by every callback; a second get on the same instance replaces it.
     */
    private RewardListListener mListener;

    public interface RewardListListener {
        void success(int code, List<RewardData> list, int pageCount);

        void fail(int code, String message);
    }

    /**
     * Without a listener failures are dropped.
     */
    private void sendFailMsg(int code, String message) {
        if (mListener != null) {
            mListener.fail(code, message);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // Transport failures report the HTTP status code, not a ret_code.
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
            // A missing ret_result throws JSONException and ends as a parse failure carrying the
            // HTTP status.
            JSONObject retResult = (JSONObject) response.get("ret_result");
            int ret_code = retResult.getInt("ret_code");
            String ret_message = retResult.getString("ret_message");
            if (ret_code == 0) {
                // Here the code passed on is the server's ret_code with its message.
                sendFailMsg(ret_code, ret_message);
                return;
            }
            // isNull is true both for an absent key and for a JSON null.
            if (response.isNull("list") || response.getJSONObject("list").isNull("item")) {
                sendFailMsg(ret_code, "打赏列表为空");
                return;
            }
            JSONObject listObj = response.getJSONObject("list");
            // optInt yields 0 when pagecount is absent or not a number; "3" gives 3.
            int pageCount = listObj.optInt("pagecount");
            // An empty item array gives an empty list, which still counts as a success.
            List<RewardData> datas = new Gson().fromJson(listObj.getJSONArray("item").toString(),
                    new TypeToken<List<RewardData>>() {
                    }.getType());
            if (mListener != null) {
                mListener.success(ret_code, datas, pageCount);
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "打赏列表数据解析失败");
        } catch (Exception e) {
            sendFailMsg(statusCode, "打赏列表数据解析失败");
        }
    }

    /**
     * params may be null (global list with the server's defaults).
     */
    public RequestHandle get(String url, RequestParams params, RewardListListener listener) {
        // Stored before the request starts so that the callbacks find it.
        this.mListener = listener;
        return super.get(url, params);
    }
}
