/*
 * Fetches a page of reading records for the current user and a given novel, then returns them with
 * page and total counts. list() builds the paging parameters and calls get(), which adds the user
 * name and sends the request. The reply is accepted when ret_result.ret_code is nonzero, list.item
 * is a JSON array, and pagecount and totalcount are present. A ret_code of 0 fails with the
 * server's message. A missing block, or any parse error, fails with the HTTP status and a fixed or
 * empty message.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.BookReadRecord;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取阅读记录列表请求
 */
public class ReadRecordListRequest extends PZAsynnClientJson {

    /**
     * Set by get, including when it is called through list. Every callback reads it, and null
     * silences results.
     */
    private ReadRecordListListener mListener;

    /**
     * The code is either the HTTP status or the server's ret_code, depending on the path.
     */
    private void sendFailMsg(int code, String message) {
        if (mListener != null) {
            mListener.fail(code, message);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);

        // Transport failures share the parse-failure text, so only the status code tells them
        // apart.
        sendFailMsg(statusCode,"获取小说阅读记录列表接口数据解析失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);

        sendFailMsg(statusCode,"获取小说阅读记录列表接口数据解析失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        try {
            if(response == null){
                // A null response is reported with an empty message.
                sendFailMsg(statusCode, "");
            }else{
                // A missing or null ret_result falls to the else branch and is reported with an
                // empty message.
                if (!response.isNull("ret_result")) {
                    JSONObject object = response.getJSONObject("ret_result");

                    if (!object.isNull("ret_code")) {
                        int retCode = object.getInt("ret_code");
                        // For example, a ret_code of 0 fails with ret_message, while 1 or any
                        // other nonzero value goes on to read the list.
                        if(retCode==0){
                            //失败了 返回失败原因
                            sendFailMsg(retCode, object.getString("ret_message"));
                        }else{
                            // A missing list, or a list without item, fails with the HTTP status
                            // as the code.
                            if(response.isNull("list")){
                                sendFailMsg(statusCode,"阅读记录列表数据为空");
                            }else{
                                // The cast throws ClassCastException if list is not an object, and
                                // the generic catch reports that.
                                JSONObject listObject = (JSONObject)response.get("list");
                                if(listObject.isNull("item")){
                                    sendFailMsg(statusCode, "阅读记录列表数据数据为空");
                                }else{
                                    // getJSONArray throws JSONException when item is not an array,
                                    // which leads to the fixed message.
                                    JSONArray array = listObject.getJSONArray("item");
                                    // getString requires both keys and turns numbers into text,
                                    // for example 5 becomes "5". A missing key throws
                                    // JSONException.
                                    String pageCounStr = listObject.getString("pagecount");
                                    String totalCountStr = listObject.getString("totalcount");
                                    List<BookReadRecord> records = null;
                                    int pageCount = 0;
                                    int totalCount = 0;
                                    if (array != null) {
                                        // Gson maps the array text to BookReadRecord objects. The
                                        // TypeToken keeps the element type.
                                        records = new Gson().
                                                fromJson(array.toString(), new TypeToken<List<BookReadRecord>>() {
                                                }.getType());

                                    }

                                    // A blank count keeps its default of 0. A non-integer such as
                                    // "2.5" throws NumberFormatException, which the generic catch
                                    // reports with the fixed message.
                                    if(StringUtil.isNotBlank(pageCounStr)){
                                        pageCount = Integer.parseInt(pageCounStr);
                                    }

                                    if(StringUtil.isNotBlank(totalCountStr)){
                                        totalCount = Integer.parseInt(totalCountStr);
                                    }

                                    if (mListener != null) {
                                        // The arguments follow the interface order: total first,
                                        // then page count.
                                        mListener.success(retCode, totalCount, pageCount, records);
                                    }
                                }

                            }
                        }
                    } else {
                        sendFailMsg(statusCode, "");
                    }
                } else {
                    sendFailMsg(statusCode, "");
                }
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode,"获取小说阅读记录列表接口数据解析失败");
        } catch (Exception e) {
            sendFailMsg(statusCode,"获取小说阅读记录列表接口数据解析失败");
        }
    }

    /**
     * Puts UN into the caller's own params object. The application's userInfo must already be set,
     * or the username read fails.
     */
    public RequestHandle get(RequestParams params, ReadRecordListListener listener) {
        mListener = listener;
        // When called from list(), UN is already set to the same value, so this put leaves it
        // unchanged.
        params.put("UN", ChatReaderApplication.userInfo.username);

        return super.get("http://api.novelapp.example/Product/Chapter/ReadRecordList.aspx", params);
    }

    /**
     * Builds the novel id, user and paging parameters, then sends the request through get, which
     * also registers the listener.
     */
    public void list(String NovelId, int pageIndex, int pageSize, ReadRecordListListener listener) {
        RequestParams params = new RequestParams();

        params.put("novelid", NovelId);
        params.put("UN", ChatReaderApplication.userInfo.username);
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);

        get(params, listener);
    }

    /**
     * success receives the nonzero ret_code, the parsed counts and the record list. fail receives
     * either the HTTP status or a ret_code of 0.
     */
    public interface ReadRecordListListener {
        void success(int code, int totalCount, int pageCount, List<BookReadRecord> list);

        void fail(int code, String message);
    }

}
