package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未读通知数。The reply is {"ret_result":{..},"count":"3"}; the count goes to success as text
 * ("" when absent). ret_code 0 is a failure.
 */
public class UnReadRemindCountRequest extends PZAsynnClientJson {
    private GetUnReadRemindCountListener mListener;

    public interface GetUnReadRemindCountListener {
        void success(int code, String count);

        void fail(int code, String message);
    }

    private void sendFailMsg(int code, String message) {
        if (mListener != null) {
            mListener.fail(code, message);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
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
            JSONObject retResult = (JSONObject) response.get("ret_result");
            int ret_code = retResult.getInt("ret_code");
            if (ret_code == 0) {
                sendFailMsg(ret_code, retResult.optString("ret_message"));
            } else if (mListener != null) {
                mListener.success(ret_code, response.optString("count"));
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "未读通知数据解析失败");
        } catch (Exception e) {
        }
    }

    /**
     * params: UN.
     */
    public RequestHandle post(String url, RequestParams params, GetUnReadRemindCountListener listener) {
        this.mListener = listener;
        return super.post(url, params);
    }
}
