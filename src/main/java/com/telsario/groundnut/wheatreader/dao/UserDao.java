/*
 * Stores at most one user row: getUser reads the first row, insertOrUpdateUser empties the table
 * and then inserts, and deleteUser clears it. It uses the same pattern as the book-record DAO,
 * with one lazily built instance holding a writable database opened through DatabaseHelper. Errors
 * are printed and swallowed.
 */
package com.telsario.groundnut.wheatreader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.db.DatabaseHelper;
import com.telsario.groundnut.wheatreader.db.TableHelper.User;
import com.telsario.pzlibrary.utils.StringUtil;

/**
 *用户工具类
 */
public class UserDao {
	private static UserDao instance = null;

	private DatabaseHelper mHelper;
	private SQLiteDatabase db;

	/**
	 * 私有化构造方法，确保在整个程序生命周期中只用一份数据库实例
	 */
	private UserDao(Context context) {
		mHelper = new DatabaseHelper(context);
		db = mHelper.getWritableDatabase();
	}

	public static UserDao getInstance(Context ctx) {
		if (instance == null) {
			// Built from the application context so the shared instance is not tied to the
			// caller's lifetime.
			instance = new UserDao(ctx.getApplicationContext());
		}
		return instance;
	}
	
	public void deleteUser() {
		// A null where clause deletes every row, which means signing out leaves the table empty.
		db.delete(User.TABLE_NAME, null, null);
	}

	/**
	 * 查询出用户信息
	 */
	public UserInfo getUser() {
		Cursor cursor = null;
		UserInfo user = null;
		try {
			// With limit 1 the loop below runs at most once, so the first row SQLite returns is
			// the user.
			String sql = "SELECT * FROM " + User.TABLE_NAME + " limit 1 ";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				user = new UserInfo();

				// userid and money are TEXT columns read with getInt; SQLite converts numeric text
				// and yields 0 for text it cannot convert.
				user.id = cursor.getInt(cursor.getColumnIndex(User.KEY_USERID));
				user.username = cursor.getString(cursor.getColumnIndex(User.KEY_LOGNAME));
				user.pwd = cursor.getString(cursor.getColumnIndex(User.KEY_PWD));
				user.addtime = cursor.getString(cursor.getColumnIndex(User.KEY_REGTIME));
				user.city = cursor.getString(cursor.getColumnIndex(User.KEY_CITY));
				user.fee = cursor.getInt(cursor.getColumnIndex(User.KEY_MONEY));
				user.icon = cursor.getString(cursor.getColumnIndex(User.KEY_HEADCOVER));
				user.introduce = cursor.getString(cursor.getColumnIndex(User.KEY_INTRUDUCTION));
				user.nickname = cursor.getString(cursor.getColumnIndex(User.KEY_NICKNAME));
				user.phone = cursor.getString(cursor.getColumnIndex(User.KEY_PHONE));
				user.recentlogintime = cursor.getString(cursor.getColumnIndex(User.KEY_LASTLOGINTIME));
				user.sex = cursor.getString(cursor.getColumnIndex(User.KEY_SEX));
				user.openId = cursor.getString(cursor.getColumnIndex(User.KEY_OPENID));
				user.platform = cursor.getString(cursor.getColumnIndex(User.KEY_PLATFORM));
				user.token = cursor.getString(cursor.getColumnIndex(User.KEY_TOKEN));
				user.lastLoginType = cursor.getString(cursor.getColumnIndex(User.KEY_LASTLOGINTYPE));
				// True only when last_logintype is exactly "1"; null, blank or any other value
				// such as "2" gives false.
				user.lastIsThirdLogin = StringUtil.isBlank(user.lastLoginType) ? false : (user.lastLoginType.equals("1") ? true : false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Null when the table is empty or the read failed.
		return user;
	}

	//保存用户信息，覆盖历史信息
	public void insertOrUpdateUser(UserInfo user) {
		if (user == null) {
			return;
		}
		Cursor cursor = null;
		try {
			// The query only tests whether any row exists; if one does, the whole table is cleared
			// before the insert, so at most one row remains afterwards.
			cursor = db.rawQuery("SELECT * FROM " + User.TABLE_NAME, null);
			ContentValues values = user.getValues();
			boolean isExist = false;
			while (cursor.moveToNext()) {
				isExist = true;
				db.delete(User.TABLE_NAME, null, null);
				break;
			}
			if (!isExist) {
				db.insert(User.TABLE_NAME, null, values);
			} else {
				db.insert(User.TABLE_NAME, null, values);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
