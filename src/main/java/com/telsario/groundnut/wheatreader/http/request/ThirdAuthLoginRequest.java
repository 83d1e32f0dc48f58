/*
 * Logs in with a third-party account and hands the resulting UserInfo to a ThirdAuthLoginListener.
 * post stores the listener and sends the parameters; onSuccess checks ret_result and then binds
 * the userinfo object with Gson.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方帐号登录。The reply is {"ret_result":{..},"userinfo":{UserInfo}}, as for LoginRequest;
 * only ret_code 1 is a success.
 */
public class ThirdAuthLoginRequest extends PZAsynnClientJson {
    /**
     * Set by post; a later post on the same instance takes over the callbacks.
     */
    private ThirdAuthLoginListener mListener;

    public interface ThirdAuthLoginListener {
        void success(int code, UserInfo userInfo);

        void fail(int code, String message);
    }

    private void sendFailMsg(int code, String msg) {
        if (mListener != null) {
            mListener.fail(code, msg);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // The two transport-failure overloads report different texts, the JSON one reusing the
        // parse-failure message; both carry the HTTP status.
        sendFailMsg(statusCode, "第三方登录接口数据解析失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        sendFailMsg(statusCode, "数据加载失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (response == null) {
                sendFailMsg(statusCode, "数据加载失败");
                return;
            }
            JSONObject object = response.getJSONObject("ret_result");
            int ret_code = object.getInt("ret_code");
            String ret_msg = object.getString("ret_message");
            // Any code other than 1, including 0, is passed to fail with the server's code and
            // message.
            if (ret_code != 1) {
                sendFailMsg(ret_code, ret_msg);
                return;
            }
            // A missing userinfo throws JSONException; a JSON null userinfo becomes the text
            // "null", which Gson turns into a null UserInfo passed to success.
            UserInfo info = new Gson().fromJson(response.get("userinfo").toString(), UserInfo.class);
            if (mListener != null) {
                mListener.success(ret_code, info);
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "第三方登录接口数据解析失败");
        } catch (Exception e) {
        }
    }

    /**
     * params: Platform, OpenId, Token.
     */
    public RequestHandle post(String url, RequestParams params, ThirdAuthLoginListener listener) {
        // Stored before sending so the callbacks can reach it.
        this.mListener = listener;
        return super.post(url, params);
    }
}
