/*
 * Posts a leave-reading request and reports the server's verdict through an OfflineListener that
 * post stores. onSuccess reads ret_result and treats any nonzero ret_code as success and a
 * ret_code of 0 as failure. A null body, a JSON error, any other exception or a transport failure
 * reports the HTTP status code as a failure.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出阅读请求
 */
public class OfflineRequest extends PZAsynnClientJson {

    /**
     * Set by the three-argument post before the request goes out; the callbacks read it.
     */
    private OfflineListener mListener;

    private void sendFailMsg(int errCode, String errMsg) {
        if (mListener != null) {
            mListener.fail(errCode, errMsg);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorJson) {
        super.onFailure(statusCode, headers, throwable, errorJson);
        sendFailMsg(statusCode, "退出阅读接口数据解析失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (response == null) {
                sendFailMsg(statusCode, "数据加载失败");
            } else {
                // A missing ret_result, ret_code or ret_message raises JSONException, and a
                // ret_result that is not an object fails the cast; both end in fail with the HTTP
                // status code.
                JSONObject result = (JSONObject) response.get("ret_result");
                int errCode = result.getInt("ret_code");
                String errMsg = result.getString("ret_message");
                // Nonzero means success here: ret_code 1 calls success(1, message), while 0 calls
                // fail(0, message).
                if (errCode != 0) {
                    if (mListener != null) {
                        mListener.success(errCode, errMsg);
                    }
                } else {
                    sendFailMsg(errCode, errMsg);
                }
            }
        } catch (JSONException ex) {
            sendFailMsg(statusCode, "退出阅读接口数据解析失败");
        } catch (Exception e) {
            sendFailMsg(statusCode, "退出阅读接口数据解析失败");
        }
    }

    /**
     * The listener is assigned before delegating, so the callbacks of this request see it.
     */
    public RequestHandle post(String url, RequestParams params, OfflineListener listener) {
        this.mListener = listener;
        return super.post(url, params);
    }

    public interface OfflineListener {
        void success(int errCode, String errMsg);

        void fail(int errCode, String errMsg);
    }
}
