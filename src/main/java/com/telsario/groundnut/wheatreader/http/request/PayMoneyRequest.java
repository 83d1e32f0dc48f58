/*
 * Fetches the first page of fee amounts for a payment type and returns them as MoneyData objects
 * through a DataLoadedListener. getFees stores the listener and sends a GET with the current
 * user's name, and the response callbacks read that listener. onSuccess needs a ret_result block:
 * a nonzero or missing ret_code leads to parsing list.item and list.pagecount, while a ret_code of
 * 0 reports the server's code and message as a failure. All transport failures report the HTTP
 * status code.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.MoneyData;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description ［获取所有金额列表数据］
 */
public class PayMoneyRequest extends PZAsynnClientJson {

    private DataLoadedListener listener;

    private void sendFailMsg(String errCode, String errMsg) {
        if (listener != null) {
            listener.onFailure(errCode, errMsg);
        }
    }

    /**
     * description [获取金额列表]
     */
    public void getFees(String payType, DataLoadedListener listener) {
        this.listener = listener;
        RequestParams params = new RequestParams();
        params.put("paytype", payType);
        // Paging is fixed at page 1 with size 20; this method offers no way to ask for later
        // pages.
        params.put("pageindex", 1);
        params.put("pagesize", 20);
        // The application-wide userInfo has to be non-null before this is called.
        params.put("UN", ChatReaderApplication.userInfo.username);
        get("http://api.novelserver.example/user/order/feelist.aspx", params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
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

    /**
     * 获取数据
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            // When ret_result is absent nothing is parsed and no listener callback is made.
            if (!response.isNull("ret_result")) {
                JSONObject jsonResult = response.getJSONObject("ret_result");
                // A missing ret_code counts the same as a nonzero one here, so a ret_result that
                // holds only a message still goes on to the list.
                if (jsonResult.isNull("ret_code") || jsonResult.getInt("ret_code") != 0) {
                    String totalCount = "0";
                    JSONObject list;
                    JSONArray jsonData;
                    // A missing list or a missing list.item each ends in a failure with the HTTP
                    // status code rather than an empty success.
                    if (response.isNull("list")) {
                        sendFailMsg(String.valueOf(statusCode), "评论列表数据为空");
                        return;
                    } else {
                        list = (JSONObject) response.get("list");
                        if (list.isNull("item")) {
                            sendFailMsg(String.valueOf(statusCode), "评论列表数据数据为空");
                            return;
                        } else {
                            // item has to be a JSON array; an object there raises JSONException
                            // and reports code "0".
                            jsonData = list.getJSONArray("item");
                        }
                        // pagecount is required once item is present; if it is missing,
                        // JSONException reports code "0".
                        totalCount = list.getString("pagecount");
                    }
                    List<MoneyData> dataList = null;
                    int totalPage = 0;
                    if (jsonData != null) {
                        Gson gson = new Gson();
                        // The array is turned back into text and parsed again by Gson, with a
                        // TypeToken so that the list holds MoneyData.
                        dataList = gson.fromJson(jsonData.toString(),
                                new TypeToken<List<MoneyData>>() {
                                }.getType());
                    }
                    // For example, pagecount "3" gives totalPage 3, and a blank string leaves
                    // totalPage at 0.
                    if (StringUtil.isNotBlank(totalCount)) {
                        totalPage = Integer.parseInt(totalCount);
                    }
                    if (listener != null) {
                        // Success reports code "1" with a null message, unlike the other list
                        // request, which sends a text message.
                        listener.onSuccess("1", null, totalPage, dataList);
                    }
                } else {
                    if (listener != null) {
                        // Uses the opt getters, so a missing ret_message arrives as an empty
                        // string.
                        listener.onFailure(jsonResult.optInt("ret_code") + "", jsonResult.optString("ret_message"));
                    }
                }
            }
        } catch (JSONException ex) {
            sendFailMsg("0", "数据解析失败!");
        } catch (Exception e) {
        }
    }

}
