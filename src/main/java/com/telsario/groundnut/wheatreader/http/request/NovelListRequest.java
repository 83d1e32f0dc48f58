/*
 * Fetches a paged novel list with a GET and reports the outcome through one DataLoadedListener.
 * getNovels stores the listener in a field before it issues the request, and every response
 * callback later reads that field, so one instance serves one listener at a time. Object responses
 * go to getData, which checks the ret_result status block, reads the page count and turns the item
 * array into BookInfo objects with Gson. Transport failures and array responses are reported as
 * failures carrying the HTTP status code.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelListRequest extends PZAsynnClientJson {

    /**
     * Null until getNovels runs; a callback that fires with no listener reports nothing.
     */
    private DataLoadedListener listener = null;

    private void getData(JSONObject jsonResponse) {
        if (jsonResponse == null) {
            sendFailMsg("-1", "数据加载失败");
            return;
        }
        int totalPage = 0;
        List<BookInfo> dataList = null;
        try {
            if (!jsonResponse.isNull("ret_result")) {
                JSONObject jsonObj = jsonResponse.getJSONObject("ret_result");
                // A ret_code of 0 counts as a server-side error: its code and ret_message go to
                // onFailure and parsing stops. A missing ret_result or a nonzero ret_code falls
                // through to list parsing.
                if (!jsonObj.isNull("ret_code") && jsonObj.getInt("ret_code") == 0) {
                    int ret_code = jsonObj.getInt("ret_code");
                    sendFailMsg(ret_code + "", jsonObj.getString("ret_message"));
                    return;
                }
            }
            // Without list, or without pagecount or item inside it, the success callback still
            // fires, with totalPage left at 0 or the list left null.
            if (jsonResponse.has("list")) {
                JSONObject listData = jsonResponse.getJSONObject("list");
                if (listData.has("pagecount")) {
                    totalPage = listData.getInt("pagecount");
                }
                if (listData.has("item")) {
                    Gson gson = new Gson();
                    // item is taken as JSON text and parsed again by Gson; the anonymous TypeToken
                    // subclass keeps the generic element type so the result is a List<BookInfo>.
                    String item = listData.optString("item");
                    dataList = gson.fromJson(item, new TypeToken<List<BookInfo>>() {
                    }.getType());
                }
            }
        } catch (JSONException ex) {
            // JSON structure errors report code "0" with an empty message, while other exceptions,
            // such as Gson parse errors, report "-1".
            sendFailMsg("0", "");
            return;
        } catch (Exception e) {
            sendFailMsg("-1", "数据加载失败");
            return;
        }
        if (listener != null) {
            // Success always reports code "1"; for example, pagecount 5 with three items gives
            // totalPage 5 and a three-element list.
            listener.onSuccess("1", "请求成功", totalPage, dataList);
        }
    }


    private void sendFailMsg(String code, String msg) {
        if (listener != null) {
            listener.onFailure(code, msg);
        }
    }

    public void getNovels(RequestParams params, DataLoadedListener listener) {
        this.listener = listener;
        get("http://api.novelserver.example/Product/List.aspx", params);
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

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        super.onSuccess(statusCode, headers, response);
        // A JSON array body is not the expected shape, so it is reported as a failure with the
        // HTTP status code.
        sendFailMsg(statusCode + "", "请求数据返回错误");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        getData(response);
    }

}
