/*
 * Queries an order's status. getOrderDetai posts the order id and the current user name, and
 * onSuccess turns the reply into a PayOrderInfo and a total fee for the OrderListener. A ret_code
 * of 0 is the error case, and any other code is returned with the parsed data. Every outcome goes
 * through the single refult callback, and failures carry a null order and a fee of 0. The listener
 * lives in a field that getOrderDetai or the three-argument post sets.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.PayOrderInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusRequest extends PZAsynnClientJson {

    private OrderListener mListener;

    public void getOrderDetai(String orderId, OrderListener listener) {
        this.mListener = listener;
        RequestParams params = new RequestParams();
        params.put("OrderId", orderId);
        // The application-wide userInfo has to be non-null here, or reading username throws.
        params.put("UN", ChatReaderApplication.userInfo.username);
        post("http://api.novelserver.example/User/Order/Detail.aspx", params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorJson) {
        super.onFailure(statusCode, headers, throwable, errorJson);
        sendEroMsg(statusCode, "网络请求失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (response == null) {
                sendEroMsg(statusCode, "数据加载失败");
            } else {
                // Unlike OrderDetailRequest, ret_result, ret_code and ret_message are all required
                // here; a missing one raises JSONException and reports code 0.
                JSONObject result = (JSONObject) response.get("ret_result");
                int errCode = result.getInt("ret_code");
                String errMsg = result.getString("ret_message");
                if (errCode == 0) {//请求解析数据错误
                    sendEroMsg(errCode, errMsg);
                } else {
                    // For example, ret_code 1 with orderinfo and a userinfo.totalfee of 300 yields
                    // refult(1, message, parsed order, 300).
                    PayOrderInfo orderInfo = null;
                    if (response.has("orderinfo")) {
                        Gson gson = new Gson();
                        orderInfo = gson.fromJson(response.optString("orderinfo"), PayOrderInfo.class);
                    }
                    int totalFee = 0;
                    if (response.has("userinfo")) {
                        JSONObject jsonUerInfo = response.getJSONObject("userinfo");
                        if (jsonUerInfo.has("totalfee")) {
                            totalFee = jsonUerInfo.getInt("totalfee");
                        }
                    }
                    if (mListener != null) {
                        mListener.refult(errCode, errMsg, orderInfo, totalFee);
                    }
                }
            }
        } catch (JSONException ex) {
            sendEroMsg(0, "数据解析失败");
        } catch (Exception e) {
        }

    }

    /**
     * Lets a caller post to any URL with its own params while the reply still goes through this
     * parser to the given listener.
     */
    public RequestHandle post(String url, RequestParams params, OrderListener listener) {
        this.mListener = listener;
        return super.post(url, params);
    }

    /**
     * Public, so other code can push an error through the same listener; it does nothing when no
     * listener is set.
     */
    public void sendEroMsg(int code, String msg) {
        if (mListener != null) {
            mListener.refult(code, msg, null, 0);
        }
    }

    public interface OrderListener {
        void refult(int errCode, String errMsg, PayOrderInfo orderInfo, int totalFee);
    }
}
