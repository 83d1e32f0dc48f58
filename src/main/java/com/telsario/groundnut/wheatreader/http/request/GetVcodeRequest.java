/*
 * Posts a verification-code request and tells a listener whether the server accepted it. post
 * records the listener and sends the params to the given URL. onSuccess reads ret_result, treats
 * ret_code 0 as a rejection, and otherwise passes ret_code and the server message to success.
 * Network failures and any exception while reading the reply go to fail with the HTTP status code.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVcodeRequest extends PZAsynnClientJson {

    /**
     * Stays null until post runs; until then sendFailMsg and onSuccess skip the callback.
     */
    private GetVcodeListener mListener;

    private void sendFailMsg(int code, String msg){
        if(mListener != null){
            mListener.fail(code, msg);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);

        sendFailMsg(statusCode, "获取验证码接口数据解析失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);

        sendFailMsg(statusCode, "获取验证码接口数据解析失败");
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

            // ret_code为0,结果有错误
            if(ret_code == 0){
                sendFailMsg(ret_code, ret_msg);
                return;
            }
            if(mListener != null){
                // No payload besides the server message is read; any nonzero ret_code, such as 1,
                // counts as success.
                mListener.success(ret_code, ret_msg);
            }
        }catch(JSONException e){
            // JSONException and other exceptions give the same message, keyed by HTTP status
            // rather than ret_code.
            sendFailMsg(statusCode, "获取验证码接口数据解析失败");
        }catch(Exception e){
            sendFailMsg(statusCode, "获取验证码接口数据解析失败");
        }
     }

    public RequestHandle post(String url, RequestParams params, GetVcodeListener listener){
        this.mListener = listener;

        return super.post(url, params);
    }

    public interface GetVcodeListener{
        public void success(int ret_code, String ret_msg);
        public void fail(int ret_code, String ret_msg);
    }


}
