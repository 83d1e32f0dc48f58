/*
 * Posts the caller's parameters to a caller-supplied URL and reduces the JSON reply to a code and
 * a message for QrcodeLoginListener. ret_result.ret_code equal to 1 is success and passes the
 * server message through. Any other code goes to fail with the server message, while transport and
 * parse failures send the HTTP status with a fixed message.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认登录请求
 */
public class QrcodeLoginRequest extends PZAsynnClientJson {
    /**
     * Set by the three-argument post. A null value means results are silently dropped.
     */
    private QrcodeLoginListener mListener;

    /**
     * success always receives code 1 and the server message.
     */
    public interface QrcodeLoginListener {
        void success(int code, String info);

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
        // Both transport overloads report the HTTP status, for example 0 or 404, with the same
        // fixed text.
        sendFailMsg(statusCode, "二维码登录确认接口数据解析失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        sendFailMsg(statusCode, "二维码登录确认接口数据解析失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        try {
            if (response == null) {
                sendFailMsg(statusCode, "数据加载失败");
            } else {
                // A missing ret_result, ret_code or ret_message throws JSONException and ends in
                // the fixed failure message.
                JSONObject retResult = (JSONObject) response.get("ret_result");
                int ret_coder = retResult.getInt("ret_code");
                String ret_message = retResult.getString("ret_message");
                // For example, a ret_code of 0 goes to fail carrying the server's message.
                if (ret_coder == 1) {
                    if (mListener != null) {
                        mListener.success(ret_coder, ret_message);
                    }
                } else {
                    sendFailMsg(ret_coder, ret_message);
                }
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "二维码登录确认接口数据解析失败");
        } catch (Exception e) {
            sendFailMsg(statusCode, "二维码登录确认接口数据解析失败");
        }
    }

    /**
     * Stores the listener before posting, because the callbacks read it once the reply arrives.
     */
    public RequestHandle post(String url, RequestParams params, QrcodeLoginListener listener) {
        this.mListener = listener;

        return super.post(url, params);
    }
}
