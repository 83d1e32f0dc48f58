/*
 * Sends a POST to an address chosen by the caller and reports the server's verdict to an
 * AttentionOrCancelListener. The post overload stores the listener, and the JSON-object reply is
 * judged by the ret_code inside ret_result. A ret_code of 0 goes to fail with the server message;
 * any other value goes to success with that code and message. Transport errors and parse errors
 * also go to fail, carrying the HTTP status or 0.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionOrCancelRequest extends PZAsynnClientJson {


    private AttentionOrCancelListener mListener;

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject entity) {
        super.onFailure(statusCode, headers, throwable, entity);
        if(mListener != null){
            sendEroMsg(statusCode,"修改信息接口失败");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        sendEroMsg(statusCode,"修改信息接口失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        try {
            if (response == null) {
                sendEroMsg(statusCode, "数据加载失败");
            } else {
                // A missing ret_result, ret_code or ret_message throws JSONException here, which
                // is reported as fail with code 0.
                JSONObject dataObj = (JSONObject) response.get("ret_result");
                int operate_result = dataObj.getInt("ret_code");
                String operate_msg = dataObj.getString("ret_message");
                if (operate_result == 0) {
                    sendEroMsg(operate_result, operate_msg);
                } else {
                    if(mListener != null){
                        mListener.success(operate_result, operate_msg);
                    }
                }
            }
        } catch (JSONException e) {
            sendEroMsg(0, "数据解析失败!");
        } catch (Exception e) {
            sendEroMsg(0, "数据解析失败!");
        }

    }

    /**
     * Sets the listener before the request is sent so the callbacks can reach it. The returned
     * handle lets the caller cancel the request.
     */
    public RequestHandle post(String url, RequestParams params, AttentionOrCancelListener listener){
        mListener = listener;
        return super.post(url, params);
    }

    public void sendEroMsg(int code,String msg){
        if(mListener != null){
            mListener.fail(code, msg);
        }
    }

    /**
     * fail receives code 0 both for a server rejection and for a parse error, and the HTTP status
     * for transport failures.
     */
    public interface AttentionOrCancelListener {
        public void success(int code,String msg);
        public void fail(int code, String msg);
    }
}
