/*
 * Asks the server for its current time and passes the time string to a DataLoadedListener. get
 * stores the listener and requests HttpComm.SERVICE_SYSTEM_TIME with no parameters; onSuccess
 * checks the envelope and the time field, and failures reach onFailure with the code as a string.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.groundnut.wheatreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务器当前时间。The reply is {"ret_result":{..},"time":"yyyy-MM-dd HH:mm:ss"}; the time
 * string goes to the 3-argument onSuccess as data. ret_code 0 or a missing time is a failure.
 */
public class SystemTimeRequest extends PZAsynnClientJson {
    /**
     * Replaced by each get call; callbacks report to whichever listener was set last.
     */
    private DataLoadedListener mListener;

    private void sendFailMsg(int code, String msg) {
        if (mListener != null) {
            mListener.onFailure(code + "", msg);
        }
    }

    public RequestHandle get(DataLoadedListener listener) {
        this.mListener = listener;
        return super.get(HttpComm.SERVICE_SYSTEM_TIME);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode, "请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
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
            // optString gives "" when ret_message is absent, unlike getInt above, which throws.
            String ret_message = retResult.optString("ret_message");
            // isNull is true for an absent key or a JSON null time, both reported as failure with
            // ret_code.
            if (ret_code == 0 || response.isNull("time")) {
                sendFailMsg(ret_code, ret_message);
                return;
            }
            if (mListener != null) {
                mListener.onSuccess(ret_code + "", ret_message, response.getString("time"));
            }
        } catch (JSONException e) {
            // The HTTP status is reported here, since ret_code may not have been read.
            sendFailMsg(statusCode, "数据解析失败!");
        } catch (Exception e) {
        }
    }
}
