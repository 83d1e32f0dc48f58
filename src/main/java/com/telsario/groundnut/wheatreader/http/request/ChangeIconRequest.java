package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改头像接口。The reply is the envelope alone; ret_code 0 is a failure and any other code a
 * success, as for the other profile changes (ChangeMessageRequest).
 */
public class ChangeIconRequest extends PZAsynnClientJson {
    private ChangeIconListener mListener;

    public interface ChangeIconListener {
        void success(int code, String message);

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
        sendFailMsg(statusCode, "修改头像接口失败");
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
            if (ret_code == 0) {
                sendFailMsg(ret_code, ret_message);
            } else if (mListener != null) {
                mListener.success(ret_code, ret_message);
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "修改头像接口数据解析失败");
        } catch (Exception e) {
        }
    }

    /**
     * 上传头像：params 带 Extension、Icon（Base64）和 UN。
     */
    public RequestHandle post(String url, RequestParams params, ChangeIconListener listener) {
        this.mListener = listener;
        return super.post(url, params);
    }
}
