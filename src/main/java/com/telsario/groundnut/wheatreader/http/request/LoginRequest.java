/*
 * Posts login credentials and returns the logged-in user through a listener. post stores the
 * listener and sends the params to the given URL. Unlike the other requests here, onSuccess
 * accepts only ret_code 1. Any other code goes to fail with the server's message. On success the
 * userinfo object is mapped with Gson into a UserInfo. Network failures and parse errors reach
 * fail with the HTTP status.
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

public class LoginRequest extends PZAsynnClientJson {
    /**
     * Set by post; the callbacks read it.
     */
    private LoginListener mListener;

    private void sendFailMsg(int code, String msg){
        if(mListener != null){
            mListener.fail(code, msg);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);

        sendFailMsg(statusCode, "登录接口数据解析失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);

        sendFailMsg(statusCode, "登录接口数据解析失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        try{
            // 解析失败
            if(response == null){
                sendFailMsg(statusCode, "数据加载失败");
                return;
            }

            JSONObject object = (JSONObject)response.get("ret_result");
            int ret_code = object.getInt("ret_code");
            String ret_msg = object.getString("ret_message");

            // ret_code不为1,结果有错误
            if(ret_code != 1){
                // Example: ret_code 0 and ret_code 2 both land here, passing that code and
                // ret_message to fail.
                sendFailMsg(ret_code, ret_msg);
                return;
            }
            if(mListener != null){
                // userinfo is parsed only when a listener exists; a missing userinfo key throws
                // JSONException and ends in fail instead of success.
                UserInfo info = new Gson().fromJson(response.get("userinfo").toString(), UserInfo.class);
                mListener.success(ret_code, info);
            }

        }catch(JSONException e){
            sendFailMsg(statusCode, "登录接口数据解析失败");
        }catch(Exception e){
            sendFailMsg(statusCode, "登录接口数据解析失败");
        }
    }

    public RequestHandle post(String url, RequestParams params, LoginListener listener){
        this.mListener = listener;
        return super.post(url, params);
    }

    public interface LoginListener{
        public void success(int ret_code, UserInfo userInfo);

        public void fail(int errorCode, String msg);
    }
}
