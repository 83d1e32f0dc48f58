/*
 * Stores and reads a user's bookshelf and reading history in two SQLite tables, booksshelf and
 * booksrecord, which the read methods map into BookInfo with nearly the same column mapping. Every
 * query is keyed by book id and user id. A single instance, created by getInstance from the
 * application context, opens one writable database in its constructor, and every method runs on
 * that handle. Each read fills reading progress from the stored column or, when that is blank,
 * computes it with getReading. The insertOrUpdate methods check for an existing row before
 * writing, and toTop stamps a time that getAllBook sorts by first.
 */
package com.telsario.groundnut.wheatreader.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.db.DatabaseHelper;
import com.telsario.pzlibrary.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for both tables; callers reach it only through getInstance because the constructor
 * is private.
 */
public class BookShelfDao {

    /**
     * Used only to open the database in the constructor; the queries all go through db below.
     */
    private DatabaseHelper mHelper;
    /**
     * One writable handle, opened at construction and reused by every method; nothing here closes
     * it.
     */
    private SQLiteDatabase db;

    /**
     * Created on the first getInstance call and shared after that.
     */
    private static BookShelfDao instance;
    /**
     * Application context, stored but not read by any method here.
     */
    private Context context;

    private BookShelfDao(Context context) {
        this.context = context;
        mHelper = new DatabaseHelper(context);
        // getWritableDatabase opens or creates the database, so the first getInstance call does
        // this disk work on the calling thread.
        db = mHelper.getWritableDatabase();
    }

    /**
     * The argument only matters on the first call; later calls return the existing instance and
     * ignore it. Only the application context is kept, so the shared instance does not hold on to
     * whatever context the caller passed.
     */
    public static BookShelfDao getInstance(Context context) {
        if (null == instance) {
            instance = new BookShelfDao(context.getApplicationContext());
        }
        return instance;
    }

    // 根据当前章节序号（从0开始）和总章节数计算阅读进度百分比
    private String getReading(int chapterCode, int total) {
        // A zero total returns 0% so the division below never runs with a zero divisor.
        String reading = "0%";
        if (total == 0)
            reading = "0%";
        else {
            // One decimal place, with at least one digit before the point.
            DecimalFormat df = new DecimalFormat("#0.0");
            // The code is zero-based, so one is added to count the current chapter as read; for
            // example, code 4 with total 20 gives 5 / 20 = 0.25, which prints as 25.0%.
            double r = chapterCode + 1;
            r = r / total;
            reading = df.format(100f * (float) r) + "%";
        }
        return reading;
    }

    /**
     * Does nothing unless both ids pass StringUtil.isNotBlank; otherwise it removes only the
     * booksshelf row matching both ids and leaves booksrecord untouched.
     */
    public void delete(String bookid, String userId) {//删除数据库中的书籍
        if (StringUtil.isNotBlank(bookid) && StringUtil.isNotBlank(userId))
            db.delete("booksshelf", "id = ? AND userid = ? ", new String[]{new String(bookid), new String(userId)});
    }
    /**
     * Same guard as delete but against booksrecord, so removing a book from the shelf and clearing
     * its history are separate calls.
     */
    public void deleteRecord(String bookid, String userId) {//删除数据库中的阅读记录
        if (StringUtil.isNotBlank(bookid) && StringUtil.isNotBlank(userId))
            db.delete("booksrecord", "id = ? AND userid = ? ", new String[]{new String(bookid), new String(userId)});
    }
    public List<BookInfo> getAllBook(String userid, int count) {//读取指定数量的书架书籍列表
        List<BookInfo> datas = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A positive count appends a LIMIT clause; zero or a negative count returns every row
            // for the user. The count is an int turned into text, so only digits reach the SQL.
            if (count > 0) {
                // Pinned books come first, latest pin first, because toTop writes the current time
                // into totopTime; ties fall back to the most recently saved row.
                cursor = db.rawQuery("SELECT * FROM booksshelf WHERE userid = ? " +
                                " ORDER BY totopTime DESC, savetime DESC LIMIT " + String.valueOf(count),
                        new String[]{new String(userid)});
            } else {
                cursor = db.rawQuery("SELECT * FROM booksshelf WHERE userid = ? " +
                                " ORDER BY totopTime DESC, savetime DESC ",
                        new String[]{new String(userid)});
            }

            // Columns are looked up by name, so the table must have every name read here; a
            // missing one gives index -1, getString throws, and the catch below ends the list
            // early.
            while (cursor.moveToNext()) {
                BookInfo info = new BookInfo();

                info.id = cursor.getString(cursor.getColumnIndex("id"));
                info.title = cursor.getString(cursor.getColumnIndex("title"));
                info.large_cover = cursor.getString(cursor.getColumnIndex("large_cover"));
                info.small_cover = cursor.getString(cursor.getColumnIndex("small_cover"));
                info.thumb_cover = cursor.getString(cursor.getColumnIndex("thumb_cover"));

                info.chapter_total = cursor.getString(cursor.getColumnIndex("chapter_total"));
                // chapter_count has no column of its own and mirrors the total.
                info.chapter_count = info.chapter_total;
                info.chapterCode = cursor.getString(cursor.getColumnIndex("chapter_code"));
                info.chapterTitle = cursor.getString(cursor.getColumnIndex("chapter_title"));

                info.lastchapterupdatetime = cursor.getString(cursor.getColumnIndex("lastchapterupdatetime"));
                info.lastupdatetime = cursor.getString(cursor.getColumnIndex("lastupdatetime"));
                info.lastchaptername = cursor.getString(cursor.getColumnIndex("update_chapter"));
                info.updatestatus = cursor.getString(cursor.getColumnIndex("updatestatus"));

                info.site = cursor.getString(cursor.getColumnIndex("site"));
                info.userId = cursor.getString(cursor.getColumnIndex("userid"));
                info.userName = cursor.getString(cursor.getColumnIndex("logname"));

                info.readtime = cursor.getString(cursor.getColumnIndex("readtime"));

                // The generic key columns carry named fields: key1 is the short description, key3
                // the search type, key4 the detail URL and key5 the read URL.
                info.shortdesc = cursor.getString(cursor.getColumnIndex("key1"));

                // A stored progress string wins, and only a blank one is recomputed from
                // chapter_code and chapter_total, each taken as 0 when blank. A non-numeric value
                // makes parseInt throw, and the catch then stops the loop with the rows collected
                // so far.
                String r = cursor.getString(cursor.getColumnIndex("reading"));
                if (!StringUtil.isNotBlank(r))
                    r = getReading((StringUtil.isNotBlank(info.chapterCode) ? Integer.parseInt(info.chapterCode) : 0),
                            (StringUtil.isNotBlank(info.chapter_total) ? Integer.parseInt(info.chapter_total) : 0));
                info.reading = r;
                info.searchType = cursor.getString(cursor.getColumnIndex("key3"));

                info.readUrl = cursor.getString(cursor.getColumnIndex("key5"));
                info.detailUrl = cursor.getString(cursor.getColumnIndex("key4"));

                datas.add(info);
            }
        } catch (Exception e) {
            // Errors are only printed, so callers get an empty or partial list instead of an
            // exception.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datas;
    }
    /**
     * There is no limit and no pinning order here: history comes back newest-saved first.
     */
    public List<BookInfo> getAllBookRecord(String userid) {//读取用户的阅读记录书籍列表
        List<BookInfo> datas = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM booksrecord WHERE userid = ? " +
                            " ORDER BY savetime DESC ",
                    new String[]{new String(userid)});

            while (cursor.moveToNext()) {
                BookInfo info = new BookInfo();

                info.id = cursor.getString(cursor.getColumnIndex("id"));
                info.title = cursor.getString(cursor.getColumnIndex("title"));
                info.large_cover = cursor.getString(cursor.getColumnIndex("large_cover"));
                info.small_cover = cursor.getString(cursor.getColumnIndex("small_cover"));
                info.thumb_cover = cursor.getString(cursor.getColumnIndex("thumb_cover"));

                info.chapter_total = cursor.getString(cursor.getColumnIndex("chapter_total"));
                info.chapter_count = info.chapter_total;
                info.chapterCode = cursor.getString(cursor.getColumnIndex("chapter_code"));
                info.chapterTitle = cursor.getString(cursor.getColumnIndex("chapter_title"));

                info.lastchapterupdatetime = cursor.getString(cursor.getColumnIndex("lastchapterupdatetime"));
                info.lastupdatetime = cursor.getString(cursor.getColumnIndex("lastupdatetime"));
                info.lastchaptername = cursor.getString(cursor.getColumnIndex("update_chapter"));
                info.updatestatus = cursor.getString(cursor.getColumnIndex("updatestatus"));

                info.site = cursor.getString(cursor.getColumnIndex("site"));
                info.userId = cursor.getString(cursor.getColumnIndex("userid"));
                info.userName = cursor.getString(cursor.getColumnIndex("logname"));

                String r = cursor.getString(cursor.getColumnIndex("reading"));
                if (!StringUtil.isNotBlank(r))
                    r = getReading((StringUtil.isNotBlank(info.chapterCode) ? Integer.parseInt(info.chapterCode) : 0),
                            (StringUtil.isNotBlank(info.chapter_total) ? Integer.parseInt(info.chapter_total) : 0));
                info.reading = r;

                info.readtime = cursor.getString(cursor.getColumnIndex("readtime"));

                info.shortdesc = cursor.getString(cursor.getColumnIndex("key1"));
                // Only the history list reads key2, as the author id.
                info.authorid = cursor.getString(cursor.getColumnIndex("key2"));
                info.searchType = cursor.getString(cursor.getColumnIndex("key3"));

                info.readUrl = cursor.getString(cursor.getColumnIndex("key5"));
                info.detailUrl = cursor.getString(cursor.getColumnIndex("key4"));

                datas.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return datas;
    }
    /**
     * Returns null when no row matches or the query fails.
     */
    public BookInfo getBookByBid(String userId, String bookId) {//根据用户id和书籍id查询书籍详情
        BookInfo info = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM booksshelf WHERE userid = ? " +
                            " AND id = ? ",
                    new String[]{new String(userId), new String(bookId)});

            // Returns on the first row; the finally block still closes the cursor before the value
            // leaves the method.
            while (cursor.moveToNext()) {
                info = new BookInfo();
                info.id = cursor.getString(cursor.getColumnIndex("id"));
                info.title = cursor.getString(cursor.getColumnIndex("title"));
                info.large_cover = cursor.getString(cursor.getColumnIndex("large_cover"));
                info.small_cover = cursor.getString(cursor.getColumnIndex("small_cover"));
                info.thumb_cover = cursor.getString(cursor.getColumnIndex("thumb_cover"));

                info.chapter_total = cursor.getString(cursor.getColumnIndex("chapter_total"));
                info.chapter_count = info.chapter_total;
                info.chapterCode = cursor.getString(cursor.getColumnIndex("chapter_code"));
                info.chapterTitle = cursor.getString(cursor.getColumnIndex("chapter_title"));

                info.lastchapterupdatetime = cursor.getString(cursor.getColumnIndex("lastchapterupdatetime"));
                info.lastupdatetime = cursor.getString(cursor.getColumnIndex("lastupdatetime"));
                info.lastchaptername = cursor.getString(cursor.getColumnIndex("update_chapter"));
                info.updatestatus = cursor.getString(cursor.getColumnIndex("updatestatus"));

                String r = cursor.getString(cursor.getColumnIndex("reading"));
                if (!StringUtil.isNotBlank(r))
                    r = getReading((StringUtil.isNotBlank(info.chapterCode) ? Integer.parseInt(info.chapterCode) : 0),
                            (StringUtil.isNotBlank(info.chapter_total) ? Integer.parseInt(info.chapter_total) : 0));
                info.reading = r;

                info.readtime = cursor.getString(cursor.getColumnIndex("readtime"));
                info.site = cursor.getString(cursor.getColumnIndex("site"));
                info.userId = cursor.getString(cursor.getColumnIndex("userid"));
                info.userName = cursor.getString(cursor.getColumnIndex("logname"));

                info.searchType = cursor.getString(cursor.getColumnIndex("key3"));
                info.readUrl = cursor.getString(cursor.getColumnIndex("key5"));
                info.detailUrl = cursor.getString(cursor.getColumnIndex("key4"));

                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }
    /**
     * Mirrors getBookByBid against booksrecord; this lookup also fills shortdesc from key1.
     */
    public BookInfo getBookRecordByBid(String userId, String bookId) {//根据用户id和书籍id查询阅读记录详情
        BookInfo info = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM booksrecord WHERE userid = ? " +
                            " AND id = ? ",
                    new String[]{new String(userId), new String(bookId)});

            while (cursor.moveToNext()) {
                info = new BookInfo();
                info.id = cursor.getString(cursor.getColumnIndex("id"));
                info.title = cursor.getString(cursor.getColumnIndex("title"));
                info.large_cover = cursor.getString(cursor.getColumnIndex("large_cover"));
                info.small_cover = cursor.getString(cursor.getColumnIndex("small_cover"));
                info.thumb_cover = cursor.getString(cursor.getColumnIndex("thumb_cover"));

                info.chapter_total = cursor.getString(cursor.getColumnIndex("chapter_total"));
                info.chapter_count = info.chapter_total;
                info.chapterCode = cursor.getString(cursor.getColumnIndex("chapter_code"));
                info.chapterTitle = cursor.getString(cursor.getColumnIndex("chapter_title"));

                info.lastchapterupdatetime = cursor.getString(cursor.getColumnIndex("lastchapterupdatetime"));
                info.lastupdatetime = cursor.getString(cursor.getColumnIndex("lastupdatetime"));
                info.lastchaptername = cursor.getString(cursor.getColumnIndex("update_chapter"));
                info.updatestatus = cursor.getString(cursor.getColumnIndex("updatestatus"));

                String r = cursor.getString(cursor.getColumnIndex("reading"));
                if (!StringUtil.isNotBlank(r))
                    r = getReading((StringUtil.isNotBlank(info.chapterCode) ? Integer.parseInt(info.chapterCode) : 0),
                            (StringUtil.isNotBlank(info.chapter_total) ? Integer.parseInt(info.chapter_total) : 0));
                info.reading = r;

                info.readtime = cursor.getString(cursor.getColumnIndex("readtime"));
                info.site = cursor.getString(cursor.getColumnIndex("site"));
                info.shortdesc = cursor.getString(cursor.getColumnIndex("key1"));
                info.userId = cursor.getString(cursor.getColumnIndex("userid"));
                info.userName = cursor.getString(cursor.getColumnIndex("logname"));

                info.searchType = cursor.getString(cursor.getColumnIndex("key3"));
                info.readUrl = cursor.getString(cursor.getColumnIndex("key5"));
                info.detailUrl = cursor.getString(cursor.getColumnIndex("key4"));

                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }
    public int getCount(String userid) {//获取用户的收藏书籍数量
        Cursor cursor = null;
        int count = 0;
        try {
            // COUNT(*) without GROUP BY always yields exactly one row, so the loop body runs once;
            // count stays 0 only if the query throws.
            cursor = db.rawQuery("SELECT COUNT(*) FROM booksshelf WHERE userid = ? ",
                    new String[]{new String(userid)});
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public void insertOrUpdateBook(BookInfo bookInfo) {//向数据库中插入或更新书籍信息
        if (bookInfo == null)
            return;

        Cursor cursor = null;
        try {
            // The existence check uses the logged-in user from ChatReaderApplication.userInfo,
            // while the update's where clause uses bookInfo.userId. Both must name the same user
            // for the update to reach the row that was found.
            cursor = db.rawQuery("SELECT * FROM booksshelf WHERE id = ? AND userid = ?", new String[]{bookInfo.id, String.valueOf(ChatReaderApplication.userInfo.id)});
            // Both tables are written from BookInfo.getValues, so which columns get stored depends
            // on that method.
            ContentValues cv = bookInfo.getValues();
            // A matching row means update; otherwise a new row is inserted with those values.
            if (cursor.moveToNext()) {
                db.update("booksshelf", cv, "id = ? AND userid = ?", new String[]{bookInfo.id, bookInfo.userId});
            } else {
                db.insert("booksshelf", null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Same check-then-write flow as insertOrUpdateBook, run against booksrecord.
     */
    public void insertOrUpdateBookRecord(BookInfo bookInfo) {//向数据库中插入或更新阅读记录
        if (bookInfo == null)
            return;

        Cursor cursor = null;
        try {
            // As in insertOrUpdateBook, the check uses the logged-in user, but the update below
            // matches on bookInfo.userId.
            cursor = db.rawQuery("SELECT * FROM booksrecord WHERE id = ? AND userid = ?", new String[]{bookInfo.id, String.valueOf(ChatReaderApplication.userInfo.id)});
            ContentValues cv = bookInfo.getValues();
            if (cursor.moveToNext()) {
                db.update("booksrecord", cv, "id = ? AND userid = ?", new String[]{bookInfo.id, bookInfo.userId});
            } else {
                db.insert("booksrecord", null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Scoped to the logged-in user from ChatReaderApplication.userInfo. Any exception reports
     * false, the same as a book that is not on the shelf.
     */
    public boolean isExistBook(String id) {//判断某本书是否在书架中
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM booksshelf WHERE id = ? AND userid = ?", new String[]{id, String.valueOf(ChatReaderApplication.userInfo.id)});
            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
    /**
     * Writes the current epoch milliseconds into totopTime, so a later pin sorts above an earlier
     * one in getAllBook; blank ids do nothing.
     */
    public void toTop(String bid, String userId) {//将书籍置顶
        if (StringUtil.isNotBlank(bid) && StringUtil.isNotBlank(userId)) {
            ContentValues cv = new ContentValues();
            cv.put("totopTime", System.currentTimeMillis());

            db.update("booksshelf", cv, "id=? AND userid=?", new String[]{new String(bid), new String(userId)});
        }
    }
}
