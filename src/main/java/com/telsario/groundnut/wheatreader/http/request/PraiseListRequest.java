/*
 * Posts a comment id and returns the list of users who praised that comment, as UserInfo objects,
 * through a DataLoadedListener. A result counts as success only when ret_result.ret_code is 1;
 * list.item is then mapped with Gson. Any other code, a null response or a parse error goes
 * through sendFailMsg instead.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞列表接口
 */
public class PraiseListRequest extends PZAsynnClientJson {
    /**
     * Set by getPraiseList. When it is null, every outcome is dropped.
     */
    private DataLoadedListener mListener;

    public interface PraiseListener {
        void success(int code, String info);

        void fail(int code, String message);
    }

    /**
     * Turns the int code into a string, because DataLoadedListener takes string codes.
     */
    private void sendFailMsg(int code, String message) {
        if (mListener != null) {
            mListener.onFailure(code + "", message);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode, "点赞接口数据解析失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        try {
            if (response == null) {
                sendFailMsg(statusCode, "数据加载失败");
            } else {
                // A missing ret_result makes get throw JSONException, which the catch below turns
                // into the fixed failure message.
                JSONObject retResult = (JSONObject) response.get("ret_result");
                int ret_coder = retResult.getInt("ret_code");
                String ret_message = retResult.getString("ret_message");
                // Only 1 means success here. Any other value is passed on as a failure, together
                // with the server's own message.
                if (ret_coder == 1) {
                    // Stays null when list or item is absent, so the listener can receive success
                    // with a null list.
                    List<UserInfo> list = null;

                    if (response.has("list")) {
                        // optJSONObject returns null when list is not an object. The next line
                        // then throws, and the generic catch reports it as a failure.
                        JSONObject itemObj = response.optJSONObject("list");
                        if (itemObj.has("item")) {
                            // The anonymous TypeToken subclass keeps the List<UserInfo> element
                            // type, so Gson builds UserInfo objects and not plain maps.
                            list = new Gson().fromJson(itemObj.optString("item"), new TypeToken<List<UserInfo>>() {
                            }.getType());
                        }
                    }

                    if (mListener != null) {
                        mListener.onSuccess(ret_coder + "", ret_message, list);
                    }
                } else {
                    sendFailMsg(ret_coder, ret_message);
                }
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "点赞接口数据解析失败");
        } catch (Exception e) {
            sendFailMsg(statusCode, "点赞接口数据解析失败");
        }
    }


    /**
     * Stores the listener, then posts. The returned handle lets the caller cancel the request.
     */
    public RequestHandle getPraiseList(String commentId, DataLoadedListener listener) {
        this.mListener = listener;

        RequestParams params = new RequestParams();

        params.put("CommentId", commentId);

        return super.post("http://api.novelapp.example/Product/Comment/Good/List.aspx", params);
    }
}
