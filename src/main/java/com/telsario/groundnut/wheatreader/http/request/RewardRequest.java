/*
 * Sends a reward of props for a novel and reports the outcome to a RewardListener. post stores the
 * listener and starts the request; onSuccess reads only the ret_result envelope and passes the
 * server's code and message on, whether it succeeds or fails.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打赏接口：花费账户余额给小说作者打赏道具。Only ret_code 1 is a success; the reply is the
 * envelope alone.
 */
public class RewardRequest extends PZAsynnClientJson {
    private RewardListener mListener;

    public interface RewardListener {
        void success(int code, String message);

        void fail(int code, String message);
    }

    /**
     * No listener means the failure is not reported anywhere.
     */
    private void sendFailMsg(int code, String message) {
        if (mListener != null) {
            mListener.fail(code, message);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // Network and HTTP errors carry the status code in place of a ret_code.
        sendFailMsg(statusCode, "打赏接口请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        sendFailMsg(statusCode, "打赏接口请求失败");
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
            String ret_message = retResult.getString("ret_message");
            // Any other code, 0 or for example 2, goes to fail with the server's own code and
            // message, so callers see why the reward was refused.
            if (ret_code == 1) {
                if (mListener != null) {
                    mListener.success(ret_code, ret_message);
                }
            } else {
                sendFailMsg(ret_code, ret_message);
            }
        } catch (JSONException e) {
            // A missing envelope field ends here with the HTTP status as the code.
            sendFailMsg(statusCode, "打赏接口数据解析失败");
        } catch (Exception e) {
        }
    }

    /**
     * params: Tag, PropsCount, PropsId, NovelId, UN.
     */
    public RequestHandle post(String url, RequestParams params, RewardListener listener) {
        // Stored first so the asynchronous callbacks can reach it.
        this.mListener = listener;
        return super.post(url, params);
    }
}
