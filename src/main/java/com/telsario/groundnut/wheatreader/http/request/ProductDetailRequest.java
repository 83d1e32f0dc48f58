/*
 * Fetches one book's details from a caller-supplied URL and maps the reply's detail object to
 * BookInfo. Unlike the praise requests, the test is reversed: only a ret_code of 0 fails, and
 * every other value is treated as success. A missing detail, a null response or a parse error ends
 * in fail with the HTTP status and a fixed message.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品详情请求
 */
public class ProductDetailRequest extends PZAsynnClientJson {
    /**
     * Set by get(url, params, listener) and used by every callback; a null value silences all
     * results.
     */
    private ProductDetailListener mListener;
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode, "读取作品详情接口数据解析失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        sendFailMsg(statusCode, "读取作品详情接口数据解析失败");
    }

    private void sendFailMsg(int code, String msg) {
        if (mListener != null) {
            mListener.fail(code, msg);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        try {
            if (response == null) {
                sendFailMsg(statusCode, "数据加载失败");
            }else {

                JSONObject retResult = (JSONObject) response.get("ret_result");
                int ret_coder = retResult.getInt("ret_code");
                String ret_message = retResult.getString("ret_message");
                // For example, a ret_code of 1 or 2 both go on to read detail; only 0 returns the
                // server message.
                if (ret_coder == 0){
                    sendFailMsg(ret_coder,ret_message);
                }else {
                    // The failure code here is the HTTP status, not ret_code.
                    if(response.isNull("detail")){
                        sendFailMsg(statusCode,"作品详细数据为空");
                    }else {
                        if (mListener != null) {
                            // detail is turned back into JSON text and mapped by Gson. Gson's own
                            // errors land in the generic catch below.
                            mListener.success(ret_coder, new Gson().fromJson(response.get("detail").toString(), BookInfo.class));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "读取作品详情接口数据解析失败");
        } catch (Exception e) {
            sendFailMsg(statusCode, "读取作品详情接口数据解析失败");
        }
    }

    /**
     * Stores the listener and sends the caller's URL and parameters unchanged.
     */
    public RequestHandle get(String url, RequestParams params, ProductDetailListener listener) {
        this.mListener = listener;

        return super.get(url, params);
    }

    /**
     * success receives the nonzero ret_code and the parsed book. fail receives either the HTTP
     * status or a ret_code of 0.
     */
    public interface ProductDetailListener {
        void success(int code, BookInfo info);
        void fail(int code, String message);
    }
}
