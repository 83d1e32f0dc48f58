/*
 * Loads the user's bookshelf from BOOKMARK_LIST_URL and turns each entry into a BookInfo with a
 * reading-progress percentage. getBookMarkList stores the listener and sends the caller's
 * parameters unchanged. A JSON-object reply goes to getData, which either delivers the full list
 * once with page and item totals or reports a single failure, never both. A JSON-array reply or a
 * transport error is reported as a failure with the HTTP status as its code.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.bean.NovelInfo;
import com.telsario.groundnut.wheatreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMarkListRequest extends PZAsynnClientJson {

    /**
     * Replaced on each getBookMarkList call, so a reply that arrives after a newer call reaches
     * the newer listener.
     */
    private BookMarkListener listener = null;

    public interface BookMarkListener {
        /**
         * totalPage and totalSize come from the reply's pagecount and totalcount and are 0 when
         * those keys are absent.
         */
        public void success(String code, int totalPage, int totalSize, List<BookInfo> books);

        public void fail(String code, String msg);
    }


    /**
     * A missing ret_result does not stop parsing here. A reply with no list object succeeds with
     * an empty list and both totals at 0.
     */
    private void getData(JSONObject response) {
        if (response == null) {
            sendFailMsg("-1", "数据加载失败");
            return;
        }
        List<BookInfo> POJOs = new ArrayList<BookInfo>();
        int totalPageSize = 0;
        int totalSize = 0;
        try {
			/*返回结果*/
            if (!response.isNull("ret_result")) {
                JSONObject tempObj = response.getJSONObject("ret_result");
                if (!tempObj.isNull("ret_code")) {
                    int ret_code = tempObj.getInt("ret_code");
                    // The server signals rejection with ret_code 0, which is reported along with
                    // the server's message.
                    if (ret_code == 0) {
                        sendFailMsg(tempObj.getInt("ret_code") + "", tempObj.getString("ret_message"));
                        return;
                    }
                }
            }
            if (response.has("list")) {
                JSONObject jsonObjList = response.getJSONObject("list");
                if (jsonObjList.has("pagecount")) {
                    totalPageSize = jsonObjList.getInt("pagecount");
                }
                if (jsonObjList.has("totalcount")) {
                    totalSize = jsonObjList.getInt("totalcount");
                }
                if (jsonObjList.has("item")) {
                    // 获取列表数组
                    Gson gson = new Gson();
                    // The item value is read back as JSON text and mapped by Gson onto NovelInfo.
                    // A null result or a mapping error throws and ends in the catch below.
                    List<NovelInfo> temps = gson.fromJson(
                            jsonObjList.optString("item"),
                            new TypeToken<List<NovelInfo>>() {
                            }.getType());
                    for (int i = 0; i < temps.size(); i++) {

                        BookInfo POJO = new BookInfo();
                        NovelInfo tempbean = temps.get(i);
                        POJO.id = tempbean.getNovelid();
                        POJO.title = tempbean.getNovelname();
                        POJO.large_cover = tempbean.getLarge_cover();
                        POJO.small_cover = tempbean.getSmall_cover();
                        POJO.thumb_cover = tempbean.getThumb_cover();
                        POJO.updatestatus = tempbean.getUpdatestatus();
                        POJO.chapterCode = tempbean.getChaptercode();
                        POJO.site = tempbean.getPosition();
                        POJO.chapter_total = tempbean.getChapter_total();
                        POJO.chapter_count = tempbean.getChapter_count();
                        POJO.author = tempbean.getAuthorname();
                        // Each book is tagged with the id of the current application user, which
                        // must be set.
                        POJO.userId = ChatReaderApplication.userInfo.id + "";
                        POJO.authorid = tempbean.getAuthorid();
                        POJO.shortdesc = tempbean.getShortdesc();
                        // 阅读百分比
                        if (StringUtil.isBlank(tempbean.getChaptercode())
                                || StringUtil.isBlank(tempbean.getChapter_total())
                                || "0".equals(tempbean.getChapter_total())) {
                            // A blank chaptercode, or a blank or "0" chapter total, yields "0.0%".
                            // This also keeps the division below from running with a zero total.
                            POJO.reading = "0.0%";
                        } else {
                            // Progress is (chaptercode + 1) / chapter_total; for chaptercode "4"
                            // and chapter_total "20" that is 5 / 20 = 0.25. A non-numeric
                            // chaptercode throws here and fails the whole list.
                            float num = (float) ((float) (Integer
                                    .parseInt(tempbean.getChaptercode()) + 1) * 1.0 / Float
                                    .parseFloat(tempbean.getChapter_total()));
                            DecimalFormat df = new DecimalFormat("#0.0");
                            // The value is scaled to a percent with one decimal place. 0.25 gives
                            // "25.0%", and chaptercode "0" with total "3" gives 33.33 and "33.3%".
                            POJO.reading = df.format(num * 100) + "%";
                        }

                        POJOs.add(POJO);
                    }
                }

            }
        } catch (JSONException e) {
            // Returning here means a parse error part-way through never delivers the books already
            // converted.
            sendFailMsg("0", "数据解析失败!");
            return;
        } catch (Exception e) {
            sendFailMsg("0", "数据解析失败!");
            return;
        }
        if (listener != null) {
            // Success carries code "1", along with the totals and every converted book.
            listener.success("1", totalPageSize, totalSize, POJOs);
        }

    }


    /**
     * Adds no parameters of its own, unlike the recharge-record and author-info requests, so the
     * caller's params must already hold everything the endpoint needs.
     */
    public void getBookMarkList(RequestParams params,
                                BookMarkListener listener) {
        this.listener = listener;
        get(HttpComm.BOOKMARK_LIST_URL, params);
    }


    private void sendFailMsg(String code, String desc) {
        if (listener != null) {
            listener.fail(code, desc);
        }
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
    public void onSuccess(int statusCode, Header[] headers,
                          JSONArray response) {
        super.onSuccess(statusCode, headers, response);
        // A top-level array is treated as a malformed reply and reported as a failure with the
        // HTTP status as its code.
        sendFailMsg(statusCode + "", "请求数据返回错误");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        getData(response);
    }
}
