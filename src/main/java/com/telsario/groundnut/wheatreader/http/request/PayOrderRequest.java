/*
 * Sends an order-generation GET request and turns the JSON reply into either a PayOrderInfo or a
 * failure callback on the stored listener. getOder saves the listener before the request goes out,
 * and every callback reports to that saved listener. The reply's ret_result block decides the
 * outcome: a ret_code of 0 is reported as a failure with the server's message. Otherwise the
 * detail field is parsed with Gson and delivered as the success payload.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.PayOrderInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付生成订单的请求
 */
public class PayOrderRequest extends PZAsynnClientJson {

    /**
     * Set by each getOder call and read by every callback, so the most recent caller receives the
     * result; null is allowed because every use is guarded.
     */
    private DataLoadedListener listener;

    public void getOder(String RFCID, String PayType, String Name, String Money,
                        String MerchantId, DataLoadedListener listener) {
        this.listener = listener;

        RequestParams params = new RequestParams();
        // RFCID is added only when it is non-empty. The other fields are always put, whatever
        // their value.
        if (!StringUtil.isEmpty(RFCID)) params.put("RFCID", RFCID);
        params.put("paytype", PayType);
        params.put("Name", Name);
        params.put("Money", Money);
        params.put("MerchantId", MerchantId);
        // Reads the user name from the application's static userInfo, so a user must already be
        // set before this method is called.
        params.put("UN", ChatReaderApplication.userInfo.username);

        String url = "http://api.novelapp.example/User/Order/Generate.aspx";
        get(url, params);
    }

    private void sendFailMsg(String code, String msg) {
        if (listener != null) {
            listener.onFailure(code, msg);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        try {
            // When ret_result is absent or null, no branch runs and the listener is never called.
            if (!response.isNull("ret_result")) {
                JSONObject object = response.getJSONObject("ret_result");
                // Only an explicit ret_code of 0 counts as failure. A missing ret_code, or a value
                // such as 1, falls through to the detail check.
                if (!object.isNull("ret_code") && object.getInt("ret_code") == 0) {
                    if (listener != null) {
                        // The code reaches the listener as a string, for example "0".
                        listener.onFailure(object.optInt("ret_code") + "", object.optString("ret_message"));
                    }
                } else {
                    if (response.isNull("detail")) {
                        sendFailMsg(statusCode + "", "生成订单失败");
                    } else {
                        String res = response.optString("detail");
                        // detail is read as text and mapped by Gson. The success callback always
                        // gets code "1" and a null message.
                        PayOrderInfo info = new Gson().fromJson(res, PayOrderInfo.class);
                        if (listener != null) {
                            listener.onSuccess("1", null, info);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Reached when ret_result is not a JSON object or one of its fields has the wrong
            // type.
            sendFailMsg("0", "数据解析失败!");
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // The HTTP status is passed as the code, turned into a string, for example 500 becomes
        // "500".
        sendFailMsg(statusCode + "", "请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        sendFailMsg(statusCode + "", "请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode + "", "请求失败");
    }
}
