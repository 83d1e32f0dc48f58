/*
 * Orders a whole novel. post signs the mobile number and novel id, encodes the mobile number as UN
 * and posts the form, then onSuccess maps the ret_result code to the DataLoadedListener stored in
 * a field. Codes 1, 11050, 11060 and 11070 are reported as success with an empty third argument.
 * Any other code, a null body, a JSON error or a transport failure goes to onFailure.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.groundnut.wheatreader.utils.XorValue;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.Md5Utils;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNovelRequest extends PZAsynnClientJson {


    /**
     * Set by post before sending; every callback reads it.
     */
    private DataLoadedListener mListener;

    private void sendFailMsg(int errCode, String errMsg) {
        if (mListener != null) {
            mListener.onFailure(errCode + "", errMsg);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorJson) {
        super.onFailure(statusCode, headers, throwable, errorJson);
        sendFailMsg(statusCode, "订购失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (response == null) {
                sendFailMsg(statusCode, "订购失败");
            } else {
                JSONObject result = (JSONObject) response.get("ret_result");
                int errCode = result.getInt("ret_code");
                String errMsg = result.getString("ret_message");

                // For example, ret_code 11060 calls onSuccess("11060", message, ""), while
                // ret_code 2 calls onFailure("2", message).
                if (errCode == 1 || errCode == 11050 || errCode == 11060
                        || errCode == 11070) {
                    if (mListener != null) {
                        mListener.onSuccess(errCode + "", errMsg, "");
                    }
                } else {
                    sendFailMsg(errCode, errMsg);
                }
            }
        } catch (JSONException ex) {
            sendFailMsg(statusCode, "第三方登录接口数据解析失败");
        } catch (Exception e) {
        }
    }

    public RequestHandle post(String novelId, String mobile, DataLoadedListener listener) {
        this.mListener = listener;
        RequestParams params = new RequestParams();
        // Unlike a chapter order, the signed string holds only two fields before the key, as
        // mobile|novelId|key, and is hashed with MD5 into Sign.
        String oristr = mobile + "|" + novelId + "|" + "YOUR_ORDER_SIGN_KEY";
        String sign = Md5Utils.hash(oristr);
        params.put("Sign", sign);
        params.put("NovelId", novelId);
        // UN carries the mobile number after XorValue.getEncode with the login key, not the raw
        // number.
        params.put("UN", XorValue.getEncode(mobile, "YOUR_USER_LOGIN_KEY"));
        return super.post("http://api.novelserver.example/User/Order/Novel.aspx",
                params);
    }

}
