/*
 * Opens the app's SQLite database at schema version 1 and creates its four tables the first time
 * the file is made. The upgrade and downgrade hooks only log, so the schema stays as first
 * created.
 */
package com.telsario.groundnut.wheatreader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telsario.groundnut.wheatreader.db.TableHelper.BookRecord;
import com.telsario.groundnut.wheatreader.db.TableHelper.BookShelf;
import com.telsario.groundnut.wheatreader.db.TableHelper.PegasusBookRecord;
import com.telsario.groundnut.wheatreader.db.TableHelper.User;

public class DatabaseHelper extends SQLiteOpenHelper {
	// 数据库名
	private static final String DATABASENAME = "PenuatReader.db";
	// 数据库版本
	private static final int DATABASEVERSION = 1;
	
	public DatabaseHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created; the tables are created in this order.
		db.execSQL(User.SQL);
		db.execSQL(BookShelf.SQL);
		db.execSQL(BookRecord.SQL);
		db.execSQL(PegasusBookRecord.SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version change is logged and no table is altered or dropped.
		Log.i("onUpgrade", "升级数据库");
	}

	/**
	 * Overriding this stops SQLiteOpenHelper from throwing on a version decrease, which it does by
	 * default.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("onDowngrade", "数据库降级");
	}

}
