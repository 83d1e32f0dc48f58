/*
 * Keeps a local table of book records keyed by a text book id, with a whole-table read, a lookup
 * by id, a delete by id and an insert-or-update. One lazily built instance opens a single writable
 * database through DatabaseHelper, and every method runs on that handle. Reads map each row column
 * by column into a PegasusBookdetail, including its nested latest_chapter fields. Writes take
 * their column values from the bean's getValues(). Query failures are printed and swallowed, so
 * callers get a partial or empty list, or null, rather than an exception.
 */
package com.telsario.groundnut.wheatreader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telsario.groundnut.wheatreader.bean.PegasusBookdetail;
import com.telsario.groundnut.wheatreader.db.DatabaseHelper;
import com.telsario.groundnut.wheatreader.db.TableHelper.PegasusBookRecord;
import com.telsario.pzlibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PegasusBookRecordDao {
	/**
	 * The single instance, created on the first getInstance call and then reused for the rest of
	 * the process.
	 */
	private static PegasusBookRecordDao instance = null;
	
	private Context context;
	/**
	 * Opened once in the constructor and held for the instance's lifetime; every query and write
	 * below shares this handle.
	 */
	private DatabaseHelper mHelper;
	private SQLiteDatabase db;
	/**
	 * 私有化构造方法，确保在整个程序生命周期中只用一份数据库实例
	 */
	private PegasusBookRecordDao(Context context) {
		this.context = context;
		mHelper = new DatabaseHelper(context);
		db = mHelper.getWritableDatabase();
	}

	public static PegasusBookRecordDao getInstance(Context ctx) {
		if (instance == null) {
			// The application context keeps this long-lived instance from holding on to whichever
			// component first asked for it.
			instance = new PegasusBookRecordDao(ctx.getApplicationContext());
		}
		return instance;
	}
	
	public void delete(String bid) {
		// A null or blank bid does nothing; otherwise every row carrying that bid is removed, not
		// just the first.
		if (StringUtil.isNotBlank(bid)) {
			db.delete(PegasusBookRecord.TABLE_NAME, PegasusBookRecord.KEY_BID + " = ? ", new String[]{bid});
		}
	}
	
	public List<PegasusBookdetail> getAllBook(){
		List<PegasusBookdetail> list = new ArrayList<PegasusBookdetail>();
		Cursor cursor = null;
        try {
        	// No ORDER BY, so rows come back in whatever order SQLite scans them.
        	String sql = "SELECT * FROM " + PegasusBookRecord.TABLE_NAME;
        	cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				PegasusBookdetail book = new PegasusBookdetail();
				// Each column is found by name through getColumnIndex, so the order of columns in
				// the CREATE statement does not matter here.
				book.id = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_BID));
				book.title = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_TITLE));
				book.author = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_AUTHOR));
				book.category = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_CATEGORY));
				book.cover = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_COVER));
				book.cover_bak = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_COVER_BAK));
				book.desc = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_DESC));
				book.status = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_STATUS));
				book.total = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_TOTAL));
				book.words = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_WORDS));
				book.readUrl = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_READ_URL));
				book.detailUrl = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_DETAIL_URL));
				// Writes into the nested latest_chapter object; if it were null, the exception
				// would be caught below and the rows read so far returned.
				book.latest_chapter.cid = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_CID));
				book.latest_chapter.cname = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_CNAME));
				book.latest_chapter.time = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_TIME));
				list.add(book);
			}
        } catch (Exception e) {
        	// Any failure mid-scan ends the loop and returns the books already added, so a caller
        	// cannot tell a short list from a full one.
        	e.printStackTrace();
        } finally {
        	if (cursor != null)
        	cursor.close();
        }
		return list;
	}
	
	
	public PegasusBookdetail getBookByBid(String bid) {
		Cursor cursor = null;
		PegasusBookdetail book = null;
        try {
        	// The bid is bound as a parameter rather than concatenated into the SQL text.
        	String sql = "SELECT * FROM " + PegasusBookRecord.TABLE_NAME + " WHERE " + PegasusBookRecord.KEY_BID + " = ? ";
        	cursor = db.rawQuery(sql, new String[]{bid});
			// Only the first matching row is read; if several rows share the bid, the rest are
			// ignored.
			if (cursor.moveToNext()) {
				book = new PegasusBookdetail();
				book.id = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_BID));
				book.title = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_TITLE));
				book.author = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_AUTHOR));
				book.category = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_CATEGORY));
				book.cover = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_COVER));
				book.cover_bak = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_COVER_BAK));
				book.desc = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_DESC));
				book.status = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_STATUS));
				book.total = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_TOTAL));
				book.words = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_WORDS));
				book.readUrl = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_READ_URL));
				book.detailUrl = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_DETAIL_URL));
				book.latest_chapter.cid = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_CID));
				book.latest_chapter.cname = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_CNAME));
				book.latest_chapter.time = cursor.getString(cursor.getColumnIndex(PegasusBookRecord.KEY_TIME));
			}
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if (cursor != null)
        		cursor.close();
        }
		// Null when no row matches or the query failed.
		return book;
	}
	//插入或更新阅读记录
	public void insertOrUpdateBook(PegasusBookdetail bookModel) {
		if (bookModel == null) {
			return;
		}
        Cursor cursor = null;
        try {
        	// A lookup by bid decides between update and insert; the same values object serves
        	// either branch.
        	cursor = db.rawQuery("SELECT * FROM " + PegasusBookRecord.TABLE_NAME + " WHERE " + PegasusBookRecord.KEY_BID + " = ?", new String[] {bookModel.id});
        	ContentValues values = bookModel.getValues();
        	boolean isExist = false;
			// The break makes this loop run at most once; the update itself still rewrites every
			// row with that bid.
			while (cursor.moveToNext()) {
				isExist = true;
				db.update(PegasusBookRecord.TABLE_NAME, values, PegasusBookRecord.KEY_BID + " = ?", new String[] {bookModel.id});
				break;
			}
			if (!isExist) {
				// The _id column is an INTEGER PRIMARY KEY, so SQLite assigns it unless the values
				// supply one.
				db.insert(PegasusBookRecord.TABLE_NAME, null, values);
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
