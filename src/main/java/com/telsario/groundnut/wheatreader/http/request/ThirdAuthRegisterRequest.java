/*
 * Registers a third-party account, in a short form or with phone and password, and reports to a
 * ThirdAuthRegisterListener. Both post overloads store the listener, build the shared fields with
 * params and send to their own endpoint; onSuccess reads only the ret_result envelope.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.groundnut.wheatreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方帐号注册。Callers register first and log in on success, so an account that is already
 * registered must also be answered with a non-zero ret_code: only ret_code 0 is a failure. The
 * reply is the envelope alone.
 */
public class ThirdAuthRegisterRequest extends PZAsynnClientJson {
    /**
     * Each post replaces it, so one instance serves one registration at a time.
     */
    private ThirdAuthRegisterListener mListener;

    public interface ThirdAuthRegisterListener {
        void success(int code, String message);

        void fail(int code, String message);
    }

    /**
     * Drops the failure when no listener is set.
     */
    private void sendFailMsg(int code, String message) {
        if (mListener != null) {
            mListener.fail(code, message);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // Both transport-failure overloads reuse the parse-failure text with the HTTP status.
        sendFailMsg(statusCode, "第三方注册接口数据解析失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        sendFailMsg(statusCode, "第三方注册接口数据解析失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (response == null) {
                sendFailMsg(statusCode, "数据加载失败");
                return;
            }
            // getJSONObject and getInt throw JSONException when the envelope or a field is
            // missing, which the first catch reports with the HTTP status.
            JSONObject retResult = response.getJSONObject("ret_result");
            int ret_code = retResult.getInt("ret_code");
            String ret_message = retResult.getString("ret_message");
            if (ret_code == 0) {
                sendFailMsg(ret_code, ret_message);
            } else if (mListener != null) {
                mListener.success(ret_code, ret_message);
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "第三方注册接口数据解析失败");
        } catch (Exception e) {
        }
    }

    /**
     * 第三方登录第一次注册：un 为空时由服务器分配帐号。
     */
    public RequestHandle post(String icon, String nickName, String un, String platform,
                              String openId, String token, ThirdAuthRegisterListener listener) {
        this.mListener = listener;
        // Sends the six shared fields to THIRD_AUTH_REGISTER_URL.
        return super.post(HttpComm.THIRD_AUTH_REGISTER_URL,
                params(icon, nickName, un, platform, openId, token));
    }

    /**
     * 第三方注册并完善用户信息（手机号、密码）。
     */
    public RequestHandle post(String icon, String nickName, String phone, String pwd, String un,
                              String platform, String openId, String token,
                              ThirdAuthRegisterListener listener) {
        this.mListener = listener;
        // Same six fields as the short form, plus Phone and PWD, sent to SECONDREGUSER_URL
        // instead.
        RequestParams params = params(icon, nickName, un, platform, openId, token);
        params.put("Phone", phone);
        params.put("PWD", pwd);
        return super.post(HttpComm.SECONDREGUSER_URL, params);
    }

    /**
     * Builds the six fields shared by both registration calls under the server's keys: Icon,
     * NickName, UN, Platform, OpenId and Token.
     */
    private RequestParams params(String icon, String nickName, String un, String platform,
                                 String openId, String token) {
        RequestParams params = new RequestParams();
        params.put("Icon", icon);
        params.put("NickName", nickName);
        params.put("UN", un);
        params.put("Platform", platform);
        params.put("OpenId", openId);
        params.put("Token", token);
        return params;
    }
}
