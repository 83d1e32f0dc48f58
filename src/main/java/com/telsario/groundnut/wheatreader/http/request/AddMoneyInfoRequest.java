/*
 * Fetches the user's recharge records and hands them to a DataLoadedListener. getAddMoneyInfos
 * stores the listener, adds the user name and a status flag to the caller's parameters, and issues
 * a GET to ADDMONEY_URL. The async client then calls one of the onSuccess or onFailure overrides
 * below. A JSON-object reply is read as a ret_result status block plus a list object, whose
 * pagecount and item array become the count and the List<AddMoneyInfo> given to the listener. The
 * listener is a single field replaced on every call, so reusing an instance before its reply
 * arrives sends that reply to the newer listener.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.AddMoneyInfo;
import com.telsario.groundnut.wheatreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AddMoneyInfoRequest extends PZAsynnClientJson
 *  充值
 */
public class AddMoneyInfoRequest extends PZAsynnClientJson {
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
     * Gets the add-money records.
     *
     * @param params the params
     * @param listener       the listener
     */
    public void getAddMoneyInfos(RequestParams params, DataLoadedListener listener) {
        // Stored before get is called so that the callbacks below can reach it.
        this.listener = listener;
        // Reads the application's shared user record, which must be non-null here. A null user
        // name is sent as an empty string, the guest case.
        String UserName = ChatReaderApplication.userInfo.username;
        if (UserName == null) {
            UserName = "";//游客
        }
        // Writes into the caller's own params object, so that instance gains UN and Status and
        // must not be null.
        params.put("UN", UserName);
        params.put("Status", "yes");
        get(HttpComm.ADDMONEY_URL, params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // Transport and non-JSON failures reach the listener with the HTTP status as a string; for
        // example, 500 becomes "500".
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
        // A top-level JSON array is only printed, and the listener gets no callback in this case.
        System.out.println(response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        List<AddMoneyInfo> newsList = null;
        int totleCount = 0;
        try {
            // When ret_result is absent or null, none of the branches below run and the listener
            // is not called.
            if (!response.isNull("ret_result")) {
                JSONObject tempObj = response.getJSONObject("ret_result");
                // The server marks failure with ret_code 0. Any other code, or a missing one,
                // falls through to list parsing.
                if (!tempObj.isNull("ret_code") && tempObj.getInt("ret_code") == 0) {
                    sendFailMsg(tempObj.optInt("ret_code") + "", tempObj.optString("ret_message"));
                } else if (response.has("list")) {
                    // The cast throws if list is not an object, and the generic catch below
                    // reports that as a parse failure.
                    JSONObject jsonObjList = (JSONObject) response.get("list");
                    if (jsonObjList.has("pagecount")) {
                        // pagecount is what the listener receives as its count argument; it stays
                        // 0 when the key is missing.
                        totleCount = jsonObjList.getInt("pagecount");
                    }
                    // isNull is true both for a missing item key and for an explicit JSON null, so
                    // both cases are reported as an empty-list failure.
                    if (jsonObjList.isNull("item")) {
                        sendFailMsg(statusCode + "", "充值记录列表数据为空");
                    } else {
                        // 获取列表数组
                        JSONArray reObj = jsonObjList
                                .getJSONArray("item");
                        if (reObj != null) {
                            Gson gson = new Gson();
                            // Gson maps each array element onto an AddMoneyInfo by field name,
                            // producing the list passed on below.
                            newsList = gson
                                    .fromJson(
                                            reObj.toString(),
                                            new TypeToken<List<AddMoneyInfo>>() {
                                            }.getType());
                        }

                        if(listener != null) {
                            // Success always carries code "1", whatever ret_code the server sent.
                            listener.onSuccess("1", "加载成功!", totleCount, newsList);
                        }

                    }
                }else {
                    sendFailMsg(statusCode + "", "充值记录列表数据为空");
                }
            }

        } catch (JSONException e) {
            // Parse failures use code "0", the same code a server-side rejection carries, so a
            // listener cannot tell the two apart by code alone.
            sendFailMsg("0", "数据解析失败!");
        } catch (Exception e) {
            sendFailMsg("0", "数据解析失败!");
        }
    }
}
