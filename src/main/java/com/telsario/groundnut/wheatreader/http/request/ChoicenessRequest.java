/*
 * Turns the JSON reply of a paged book listing into a RecommentData holding page counters and a
 * list of Book objects, and reports the outcome through a DataLoadedListener. The async base class
 * calls the overridden onSuccess and onFailure callbacks. A JSON object reply goes to getData. A
 * JSON array reply or any failure goes to sendFailMsg, with the HTTP status as the code. The
 * listener must be set through the constructor or setDataLoadedListener before the reply arrives,
 * because every report is dropped while it is null.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.groundnut.wheatreader.bean.Book;
import com.telsario.groundnut.wheatreader.bean.RecommentData;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器请求 精选数据 的请求类
 */
public class ChoicenessRequest extends PZAsynnClientJson {

	/** 监听数据加载完毕的接口 */
	private DataLoadedListener listener = null;

	/**
	 * 创建ChoicenessRequest类的一个实例并与传入的监听器相关联
	 * 
	 * @param listener
	 */
	public ChoicenessRequest(DataLoadedListener listener) {
		super();
		this.listener = listener;

	}

	/**
	 * Leaves the listener null, so results are discarded unless setDataLoadedListener is called
	 * before the request completes.
	 */
	public ChoicenessRequest() {
		super();
	}

	/**
	 * 发送数据加载错误及失败的消息及消息码
	 * 
	 * @param code
	 * @param msg
	 */
	private void sendFailMsg(String code, String msg) {
		if (listener != null) {
			listener.onFailure(code, msg);
		}
	}

	
	/**
	 * @param json
	 *            网络返回的数据
	 */
	private void getData(JSONObject json) {// 解析服务器返回的数据

		// A null body becomes failure code "-1" instead of a success with empty data.
		if (json == null) {
			sendFailMsg("-1", "数据加载失败");
			return;
		}
		RecommentData recommentData = new RecommentData();

		try {
			// 判断请求结果
			if (!json.isNull("ret_result")) {
				JSONObject ret_result = json.getJSONObject("ret_result");
				if (!ret_result.isNull("ret_code")) {
					// The server signals failure with ret_code 0, so
					// {"ret_result":{"ret_code":0,"ret_message":"m"}} yields onFailure("0", "m").
					// A missing ret_code, or any other value, falls through to parsing.
					if (ret_result.getInt("ret_code") == 0) {
						sendFailMsg(ret_result.getInt("ret_code") + "",
								ret_result.getString("ret_message"));
						return;
					}
				}
			}

			
			// Without a "list" object no page fields or books are filled in, yet the listener
			// still receives a success with the bare RecommentData.
			if (!json.isNull("list")) {
				JSONObject data =  json.getJSONObject("list");
				// Each field is copied only when it is present and non-null, so absent keys keep
				// the RecommentData defaults instead of throwing.
				if (!data.isNull("count")) {
					recommentData.dataCount=data.getInt("count");
				}
				if (!data.isNull("pageindex")) {
					recommentData.curentPage=data.getInt("pageindex");
				}
				if(!data.isNull("pagecount")){
				    recommentData.pageCount = data.getInt("pagecount");
				}
				
				Book book;
				List<Book> bookList = new ArrayList<Book>();
				if (!data.isNull("item")) {
					JSONArray jsonArray = data.getJSONArray("item");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject=jsonArray.getJSONObject(i);
						book = new Book();
						if(!jsonObject.isNull("id")){
							book.bookID=jsonObject.getString("id");
						}
						if(!jsonObject.isNull("title")){
							book.title=jsonObject.getString("title");
						}
						if(!jsonObject.isNull("large_cover")){
							book.lageCover=jsonObject.getString("large_cover");
						}
						if(!jsonObject.isNull("small_cover")){
							book.smallCover=jsonObject.getString("small_cover");
						}
						if(!jsonObject.isNull("thumb_cover")){
							book.thumbCover=jsonObject.getString("thumb_cover");
						}
						if(!jsonObject.isNull("classname")){
							book.classname=jsonObject.getString("classname");
						}
						if(!jsonObject.isNull("author")){
							book.author=jsonObject.getString("author");
						}
						if(!jsonObject.isNull("tags")){
							book.tags=jsonObject.getString("tags");
						}
						if(!jsonObject.isNull("shortdesc")){
							book.shortDesc=jsonObject.getString("shortdesc");
						}
						if(!jsonObject.isNull("longdesc")){
							book.longDesc=jsonObject.getString("longdesc");
						}
						if(!jsonObject.isNull("updatestatus")){
							book.updateState=jsonObject.getString("updatestatus");
						}
						if(!jsonObject.isNull("hits")){
							book.hits=jsonObject.getString("hits");
						}
						// getInt accepts numeric strings such as "12" but throws on non-numeric
						// text, which aborts the whole list rather than skipping this book.
						if(!jsonObject.isNull("comment_count")){
							book.commentCount=jsonObject.getInt("comment_count");
						}
						if(!jsonObject.isNull("fav_count")){
							book.favCount=jsonObject.getInt("fav_count");
						}
						if(!jsonObject.isNull("download_count")){
							book.downLoadCount=jsonObject.getInt("download_count");
						}
						if(!jsonObject.isNull("lastchaptername")){
							book.lastChapterCode=jsonObject.getString("lastchaptername");
						}
						if(!jsonObject.isNull("lastchapterupdatetime")){
							book.lastUpdateTime=jsonObject.getString("lastchapterupdatetime");
						}
						if(!jsonObject.isNull("wordsize")){
							book.wordsize=jsonObject.getString("wordsize");
						}
						if(!jsonObject.isNull("shortwordsize")){
							book.shortwordsize=jsonObject.getString("shortwordsize");
						}
						if(!jsonObject.isNull("fid")){
							book.fid=jsonObject.getString("fid");
						}

						bookList.add(book);
					}
				}
				// The list is assigned even when "item" is absent, so in that case consumers get
				// an empty list.
				recommentData.booksList=bookList;
			}

		} catch (JSONException e) {
			// Any JSONException ends with code "-1" and no success call. This includes a missing
			// ret_message under ret_code 0.
			sendFailMsg("-1", "数据解析失败");
			return;
		}catch (Exception e) {
		}

		if (listener != null) {
			// Success is reported with code "1" whatever non-zero ret_code the server sent.
			listener.onSuccess("1", "请求成功", recommentData);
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

	/**
	 * A top-level JSON array is not the expected shape, so it is reported as a failure carrying
	 * the HTTP status, for example "200".
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		sendFailMsg(statusCode + "", "请求数据返回错误");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		// 解析返回的数据
		getData(response);
	}

	/**
	 * 设置数据加载监听器
	 * @param dataLoadedListener 数据加载监听器
	 */
	public void setDataLoadedListener(DataLoadedListener dataLoadedListener) {
		listener = dataLoadedListener;
	}

}
