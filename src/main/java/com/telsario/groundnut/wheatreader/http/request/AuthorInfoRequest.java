/*
 * Loads one user's profile by id and hands it to a DataLoadedListener as an AuthorInfo.
 * getAuthorInfo builds fresh parameters carrying the target UserId and the current user name, then
 * issues a GET to USER_INFO_URL. The onSuccess and onFailure overrides answer through the stored
 * listener. A JSON-object reply whose ret_code is 0 counts as a failure; otherwise the userinfo
 * field is parsed with Gson. Success is reported even when ret_result or userinfo is missing, in
 * which case the listener receives null.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.AuthorInfo;
import com.telsario.groundnut.wheatreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AuthorInfoRequest extends PZAsynnClientJson
 *  作者信息
 */
public class AuthorInfoRequest extends PZAsynnClientJson {
    /**
     * 回调接口
     */
    private DataLoadedListener listener;

    /**
     * Send fail msg.
     *
     * @param code the code
     * @param desc the desc
     */
    private void sendFailMsg(String code, String desc) {
        if (listener != null) {
            listener.onFailure(code, desc);
        }
    }

    /**
     * Gets the author info.
     *
     * @param id             the author's user id
     * @param listener       the listener
     */
    public void getAuthorInfo(String id , DataLoadedListener listener) {
        this.listener = listener;
        RequestParams params = new RequestParams();
        params.put("UserId", id);
        // Requires the application's shared user record to be set. A null name is sent as an empty
        // string, the guest case.
        String UserName = ChatReaderApplication.userInfo.username;
        if (UserName == null) {
            UserName = "";//游客
        }
        params.put("UN", UserName);
        get(HttpComm.USER_INFO_URL, params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // The HTTP status becomes the string code; for example, 404 gives "404".
        sendFailMsg(statusCode + "", "请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode + "", "请求失败");
    }


    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode + "", "请求失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONArray response) {
        super.onSuccess(statusCode, headers, response);
        // Array replies are only printed, and the listener is not called.
        System.out.println(response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        AuthorInfo authorInfo = null;
        try {
            if (!response.isNull("ret_result")) {
                JSONObject tempObj = response.getJSONObject("ret_result");
                if (!tempObj.isNull("ret_code")) {
                    int ret_code = tempObj.getInt("ret_code");
                    // ret_code 0 means the server rejected the request. The return keeps the
                    // success callback below from also firing.
                    if (ret_code == 0) {
                        sendFailMsg(tempObj.optInt("ret_code") + "", tempObj.optString("ret_message"));
                        return;
                    }
                }
                if (response.has("userinfo")) {
                    // optString yields the userinfo value as JSON text, which Gson then maps by
                    // field name onto AuthorInfo.
                    String userinfo = response.optString("userinfo");
                    Gson gson = new Gson();
                    authorInfo = gson.fromJson(userinfo, AuthorInfo.class);
                }
            }
            if(listener != null){
                // Reached with authorInfo still null when ret_result is null or userinfo is
                // absent, so listeners must handle a null result.
                listener.onSuccess("1", "加载成功!", authorInfo);
            }
        } catch (JSONException e) {
            sendFailMsg("0", "数据解析失败!");
        } catch (Exception e) {
            // Any other exception, such as a Gson mapping error, is reported the same way as a
            // JSON parse failure.
            sendFailMsg("0", "数据解析失败!");
        }
    }
}
