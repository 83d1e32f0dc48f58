/*
 * Runs the book-update check at login. It reads the stored last-login time for a username and
 * posts it to the server with the encoded username. On success it saves the current time as the
 * new last-login and, when the server returns an id list, stores the updated novel ids and chapter
 * counts in ChatReaderApplication, writes the counts into matching bookshelf and reading-record
 * rows, and broadcasts HomeActivity.BOOK_UPDATE with an isSelected flag. isSelf checks whether a
 * friend entry is the current user.
 */
package com.telsario.groundnut.wheatreader.utils;

import android.content.Context;
import android.content.Intent;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.bean.FriendInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.groundnut.wheatreader.http.request.IsBookUpdateRequest;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

public class UserUtil {
	
	/**
	 * The preference key is the username followed by "-lastlogin"; the value becomes the global
	 * loginTime that isBookUpdate sends as Date.
	 */
	public  static void getLastLogintime(Context context,String username){
		String lastLoginTime = PreferenceUtil.getString(context, username + "-" +	"lastlogin");
		ChatReaderApplication.loginTime = lastLoginTime;
		isBookUpdate(context,username);
	}

	private static void isBookUpdate(final Context context, final String username) {
		IsBookUpdateRequest req = new IsBookUpdateRequest();
		RequestParams params =new RequestParams();
		params.add("Date", ChatReaderApplication.loginTime);
		params.add("UN", XorValue.getEncode(username, "XOR_KEY_PLACEHOLDER"));
		req.post("http://if.bookapp.example/Product/CheckList.aspx", params,
				new IsBookUpdateRequest.BookUpdateListener() {

					@Override
					public void success(int status,
							ArrayList<String> updateNovelids,
							Map<String,String> updateChapterCounts,String message) {
						// The timestamp is saved on every success, even when no id list comes
						// back, so the next check asks only about changes since this one.
						PreferenceUtil.putString(context, username + "-" + "lastlogin", ToolUtil.getCurrentTimeTransToYMDHM());
						// Without an id list nothing is stored and no broadcast is sent.
						if(updateNovelids!=null){
							ChatReaderApplication.updateNovelids = updateNovelids;
							ChatReaderApplication.updateChapterCounts = updateChapterCounts;
							Intent intent = new Intent(HomeActivity.BOOK_UPDATE);
							// isSelected is true only when at least one novel changed. updateBook
							// runs before the broadcast, so the rows are already updated when
							// receivers react.
							if(ChatReaderApplication.updateNovelids.size() > 0){
								intent.putExtra("isSelected", true);
								UserUtil.updateBook(context);
							}else{
								intent.putExtra("isSelected", false);
							}
							context.sendBroadcast(intent);
						}
					}

					@Override
					public void fail(int status, String message) {
						// On failure the id list is cleared and receivers are told nothing is
						// selected.
						ChatReaderApplication.updateNovelids = null;
						Intent intent = new Intent(HomeActivity.BOOK_UPDATE);
						intent.putExtra("isSelected", false);
						context.sendBroadcast(intent);
					}
				});
		
	}

	/**
	 * Needs ChatReaderApplication.userInfo to be non-null; the numeric id is turned into a string,
	 * so id 42 matches a user id of "42".
	 */
	public static boolean isSelf(FriendInfo info) {
		return info.getUserid().equals(ChatReaderApplication.userInfo.id + "");
	}
	
	/**
	 * Each updated novel's new chapter count is written separately into its bookshelf row and its
	 * reading-record row for the current user. A missing row is skipped, and a novel id with no
	 * entry in the counts map writes a null count.
	 */
	private static void updateBook(Context context){
		int bookupdatesize = ChatReaderApplication.updateNovelids.size();
		String userid = String.valueOf(ChatReaderApplication.userInfo.id);
		for (int i = 0; i < bookupdatesize; i++) {
			String novelid = ChatReaderApplication.updateNovelids.get(i);
			BookInfo book = BookShelfDao.getInstance(context).getBookByBid(userid, novelid);
			String update_bcc = ChatReaderApplication.updateChapterCounts.get(novelid);
			if (book != null) {
			    book.chapter_count = update_bcc;
			    BookShelfDao.getInstance(context).insertOrUpdateBook(book);
			}
			BookInfo bookRecord = BookShelfDao.getInstance(context).getBookRecordByBid(userid, novelid);
			if (bookRecord != null) {
	               bookRecord.chapter_count = update_bcc;
	               BookShelfDao.getInstance(context).insertOrUpdateBookRecord(bookRecord);
	        }
		}
		 
	}
}
