/*
 * Loads one payment order. getOrderDetail sends a GET with the order id and the current user's
 * name, and onSuccess turns the reply into a PayOrderInfo and a total fee for the OrderListener.
 * Every outcome goes through the single result callback; failures carry a null order and a fee of
 * 0, so callers tell outcomes apart by code. A ret_code of 0 stops early as an error, while a
 * missing ret_result or ret_code lets parsing continue with code 0 and an empty message.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.PayOrderInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailRequest extends PZAsynnClientJson {

    private OrderListener listener;

    private void sendFailMsg(int code, String msg) {
        if (listener != null) {
            listener.result(code, msg, null, 0);
        }
    }

    public void getOrderDetail(String orderId, OrderListener listener) {
        this.listener = listener;
        RequestParams params = new RequestParams();
        params.put("orderid", orderId);
        // Reads the user name from the application-wide userInfo, which has to be non-null before
        // this is called.
        params.put("UN", ChatReaderApplication.userInfo.username);
        get("http://api.novelserver.example/User/Order/Detail.aspx", params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        sendFailMsg(statusCode, "请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorJson) {
        super.onFailure(statusCode, headers, throwable, errorJson);
        sendFailMsg(statusCode, "请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorJson) {
        super.onFailure(statusCode, headers, throwable, errorJson);
        sendFailMsg(statusCode, "请求失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            // These defaults reach the listener when ret_result or ret_code is missing, so a reply
            // with only orderinfo still reports code 0.
            int retCode = 0;
            String retMsg = "";
            if (!response.isNull("ret_result")) {
                JSONObject jsonData = response.getJSONObject("ret_result");
                if (!jsonData.isNull("ret_code")) {
                    retCode = jsonData.getInt("ret_code");
                    retMsg = jsonData.optString("ret_message");
                    // For example, ret_code 0 with a message calls result(0, message, null, 0) and
                    // skips orderinfo and userinfo.
                    if (retCode == 0) {//请求解析数据错误
                        if (listener != null) {
                            listener.result(jsonData.optInt("ret_code"), jsonData.optString("ret_message"), null, 0);
                        }
                        return;
                    }
                }
            }
            PayOrderInfo orderInfo = null;
            if (response.has("orderinfo")) {
                Gson gson = new Gson();
                // orderinfo is taken as JSON text and mapped by Gson onto PayOrderInfo; when it is
                // absent the order stays null.
                orderInfo = gson.fromJson(response.optString("orderinfo"), PayOrderInfo.class);
            }
            int totalFee = 0;
            // totalfee sits inside userinfo; if either is missing the fee stays 0, and a
            // non-integer totalfee raises JSONException.
            if (response.has("userinfo")) {
                JSONObject jsonUerInfo = response.getJSONObject("userinfo");
                if (jsonUerInfo.has("totalfee")) {
                    totalFee = jsonUerInfo.getInt("totalfee");
                }
            }
            if (listener != null) {
                listener.result(retCode, retMsg, orderInfo, totalFee);
            }
        } catch (JSONException e) {
            // JSON errors report code 0, the same code as a server error, with a parse-failure
            // message.
            sendFailMsg(0, "数据解析失败!");
        } catch (Exception e) {
        }
    }

    public interface OrderListener {
        void result(int errCode, String errMsg, PayOrderInfo orderInfo, int totalFee);
    }
}
