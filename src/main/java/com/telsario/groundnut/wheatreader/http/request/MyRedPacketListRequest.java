/*
 * Loads one page of a user's red packet list and returns the items with the total page count. get
 * stores the listener, builds the UN, pageindex and pagesize params and calls a fixed endpoint.
 * onSuccess checks ret_result and treats ret_code 0 as an error. A missing list or item is
 * reported through onFailure as an empty result. Otherwise item is mapped to RedPacketUser objects
 * with Gson and pagecount is parsed. Codes reach the listener as strings, converted with code +
 * "".
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.bean.RedPacketUser;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRedPacketListRequest extends PZAsynnClientJson {
    /**
     * Replaced by each get call, so only the most recent listener receives callbacks.
     */
    private DataLoadedListener mListener;

    /**
     * 发送请求失败信息
     *
     * @param code
     * @param msg
     */
    private void sendFailMsg(int code, String msg) {
        if (mListener != null) {
            // The int code becomes a string, e.g. 200 becomes "200", to match the listener's
            // String parameters.
            mListener.onFailure(code + "", msg);
        }
    }

    /**
     * 发送获取我的红包列表请求
     *
     * @param pageIndex
     * @param pageCount
     * @param listener
     * @return
     */
    public RequestHandle get(int pageIndex, int pageCount, String UN, DataLoadedListener listener) {
        mListener = listener;
        RequestParams params = new RequestParams();
        params.put("UN", UN);
        // pageIndex and pageCount go out as pageindex and pagesize; the total page count the
        // server sends back is a separate value read from pagecount.
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageCount);
        return super.get("http://api.example/RedPacket/User/List.aspx", params);
    }

    /*
     * 非 Javadoc
     * @see
     * com.telsario.pzlibrary.http.request.PZAsynnClientJson#onFailure(int,
     * org.apache.http.Header[], java.lang.Throwable, org.json.JSONObject)
     */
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

    /*
     * 非 Javadoc
     * @see
     * com.telsario.pzlibrary.http.request.PZAsynnClientJson#onSuccess(int,
     * org.apache.http.Header[], org.json.JSONObject)
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            // 解析失败
            if (response == null) {
                sendFailMsg(statusCode, "数据加载失败");
                return;
            }
            JSONObject obj = (JSONObject) response.get("ret_result");
            int ret_code = obj.getInt("ret_code");
            String ret_message = obj.getString("ret_message");


            // ret_code为0,结果有错误
            if (ret_code == 0) {
                sendFailMsg(ret_code, ret_message);
                return;
            }
            if (response.isNull("list")) {
                // An empty list is reported as a failure with ret_code and a user-facing message,
                // not as a success with no items.
                sendFailMsg(ret_code, "您还没有红包");
                return;
            }
            JSONObject listObj = (JSONObject) response.get("list");
            if (listObj.isNull("item")) {
                // Same empty-result handling when list exists but has no item entry.
                sendFailMsg(ret_code, "您还没有红包");
                return;
            }
            //有数据
            JSONArray array_item = (JSONArray) listObj.get("item");
            // pagecount must arrive as a JSON string; any other type fails the cast and reaches
            // the generic catch with "数据加载失败".
            String pageString = (String) listObj.get("pagecount");
            int pageCount = 0;
            List<RedPacketUser> datas = null;
            if (array_item != null) {
                datas = new Gson().fromJson(array_item.toString(), new TypeToken<List<RedPacketUser>>() {
                }.getType());
            }

            // A blank pagecount leaves pageCount at 0; "3" becomes 3, and a non-numeric value
            // throws NumberFormatException into the generic catch.
            if (StringUtil.isNotBlank(pageString)) {
                pageCount = Integer.parseInt(pageString);
            }

            if (mListener != null) {
                mListener.onSuccess(ret_code + "", ret_message, pageCount, datas);
            }
        } catch (JSONException e) {
            // JSON structure errors and other exceptions give different messages, but both carry
            // the HTTP status code.
            sendFailMsg(statusCode, "读取红包列表接口数据解析失败");
        } catch (Exception e) {
            sendFailMsg(statusCode, "数据加载失败");
        }

    }
}
