/*
 * Holds table names, column names and CREATE TABLE statements as string constants, with one nested
 * class per table. DatabaseHelper runs each SQL string once, and the DAOs build their queries and
 * read cursor columns through the same key constants. Every statement uses "if not exists", so
 * running it against an existing table has no effect.
 */
package com.telsario.groundnut.wheatreader.db;

public class TableHelper {
	 /**
	  * Its column names are written out in the literal rather than taken from constants, so
	  * renaming a key in another table class does not change this table.
	  */
	 public static final class BookRecord {
		public static final String TABLE_NAME = "booksrecord";// 表名
		public static final String SQL = "create table if not exists " + TABLE_NAME
				+ "(_id INTEGER PRIMARY KEY, id TEXT,title TEXT,large_cover TEXT,small_cover TEXT,thumb_cover TEXT,reading TEXT,chapter_code TEXT,"
				+ "chapter_title TEXT,chapter_total TEXT,savetime TEXT,lastchapterupdatetime TEXT,lastupdatetime TEXT, updatestatus TEXT, userid TEXT "
				+ ",logname TEXT,update_chapter TEXT,site TEXT, TEXT,readtime TEXT,key1 TEXT,key2 TEXT,key3 TEXT,key4 TEXT,key5 TEXT)";
	}
	 
	public static final class BookShelf {
		public static final String TABLE_NAME = "booksshelf";// 表名
		/**
		 * As an INTEGER PRIMARY KEY this column aliases the SQLite rowid, which is filled
		 * automatically on insert.
		 */
		public static final String KEY_ID = "_id";// id自增字段
		/**
		 * The book id is a separate TEXT column with no unique constraint, so nothing in the
		 * schema stops two rows from sharing it.
		 */
		public static final String KEY_BOOKID = "id";// 书id
		public static final String KEY_TITLE = "title";// 名字
		public static final String KEY_LARGE_COVER = "large_cover";//封面大图片
		public static final String KEY_SMALL_COVER = "small_cover";//封面缩略图
		public static final String KEY_THUMB_COVER = "thumb_cover";
		public static final String KEY_READING = "reading";
		public static final String KEY_CHAPTERCODE = "chapter_code";// 阅读到得章节
		public static final String KEY_CHAPTERTITLE = "chapter_title";// 阅读到得章节title
		public static final String KEY_CHAPTERTOTAL = "chapter_total";// 总章节数
		public static final String KEY_TIME = "savetime";// 保存到本地书架的时间
		public static final String KEY_LASTCHAPTERUPDATETIME= "lastchapterupdatetime";// 最后一章更新的时间
		public static final String KEY_LASTUPDATETIME = "lastupdatetime";// 书籍更新时间
		public static final String KEY_UPDATESTATUS = "updatestatus";// 书籍是否处理完结状态
		public static final String KEY_UPDATECHAPTER = "update_chapter";
		public static final String KEY_SITE = "site";// 传值
		/**
		 * This column name is mixed case, unlike the others in this table.
		 */
		public static final String KEY_TOTOPTIME = "totopTime";//置顶时间
		public static final String KEY_READTIME = "readtime";//阅读时间
		public static final String KEY_1 = "key1";// 传值
		public static final String KEY_2 = "key2";// 传值
		public static final String KEY_3 = "key3";// 传值
		public static final String KEY_4 = "key4";// 传值
		public static final String KEY_5 = "key5";// 传值
		/**
		 * The statement borrows User.KEY_USERID and User.KEY_LOGNAME, so those shelf columns have
		 * the same names as columns in tb_user. A new column needs both a constant and an entry in
		 * this string.
		 */
		public static final String SQL = "create table if not exists " + TABLE_NAME + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY, " + KEY_BOOKID + " TEXT," + KEY_TITLE + " TEXT," + KEY_LARGE_COVER + " TEXT," + KEY_SMALL_COVER
				+ " TEXT," + KEY_THUMB_COVER + " TEXT," + KEY_READING + " TEXT," + KEY_CHAPTERCODE + " TEXT,"
				+ KEY_CHAPTERTITLE + " TEXT," + KEY_CHAPTERTOTAL + " TEXT,"  + KEY_TIME + " TEXT,"  + KEY_LASTCHAPTERUPDATETIME + " TEXT,"
				+ KEY_LASTUPDATETIME + " TEXT, " + KEY_UPDATESTATUS + " TEXT, " + User.KEY_USERID + " TEXT ," + User.KEY_LOGNAME + " TEXT,"
				+ KEY_UPDATECHAPTER + " TEXT,"
				+ KEY_SITE + " TEXT,"+KEY_TOTOPTIME+" TEXT,"+ KEY_READTIME + " TEXT,"
				+ KEY_1 + " TEXT,"+ KEY_2 + " TEXT,"+KEY_3 + " TEXT,"
				+ KEY_4 + " TEXT,"+ KEY_5 + " TEXT)";
	}
	
	/**
	 * The bid column has no unique constraint; one row per book depends on callers checking for an
	 * existing bid before inserting.
	 */
	public static final class PegasusBookRecord {
		public static final String TABLE_NAME = "pegasusbookrecord";// 表名
		public static final String KEY_ID = "_id";// id自增字段
		public static final String KEY_BID = "bid";// 书id
		public static final String KEY_TITLE = "title";// 名字
		public static final String KEY_AUTHOR = "author";// 该书作者
		public static final String KEY_CATEGORY = "category";// 分类
		public static final String KEY_COVER = "cover";//封面大图片
		public static final String KEY_COVER_BAK = "cover_bak";//封面缩略图
		public static final String KEY_DESC = "desc";//简介
		public static final String KEY_STATUS = "status";
		/**
		 * Stored as TEXT, as are all columns here except _id.
		 */
		public static final String KEY_TOTAL = "total";// 总章节数
		public static final String KEY_WORDS = "words";
		public static final String KEY_DETAIL_URL = "detail_url";// 详情链接 
		public static final String KEY_READ_URL = "read_url";// 阅读最新章节链接 
		public static final String KEY_CID = "cid";// 该书最新章节id
		public static final String KEY_CNAME = "cname";// 该书最新章节名字
		public static final String KEY_TIME = "time";// 更新时间
		
		/**
		 * Columns are listed in a different order from the constants above; readers look columns
		 * up by name, so the order does not affect them.
		 */
		public static final String SQL = "create table if not exists " + TABLE_NAME + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY, " + KEY_BID + " TEXT," + KEY_TITLE + " TEXT," + KEY_AUTHOR + " TEXT," + KEY_COVER
				+ " TEXT," + KEY_COVER_BAK + " TEXT," + KEY_DESC + " TEXT," + KEY_STATUS + " TEXT,"
				+ KEY_WORDS + " TEXT," + KEY_CATEGORY + " TEXT," + KEY_TOTAL + " TEXT,"  + KEY_CID + " TEXT,"  + KEY_CNAME + " TEXT,"
				+ KEY_DETAIL_URL + " TEXT," + KEY_READ_URL + " TEXT," + KEY_TIME + " TEXT)";
	}
	
	/**
	 * This table declares no primary key or rowid alias, so its rows have no id column of their
	 * own. The DAO keeps it to one row by clearing it before each insert.
	 */
	public static final class User {
		public static final String TABLE_NAME = "tb_user";// 表名
		/**
		 * Declared TEXT in the schema but read back as an int by the user DAO.
		 */
		public static final String KEY_USERID = "userid";
		public static final String KEY_LOGNAME = "logname";
		public static final String KEY_NICKNAME = "nickname";
		public static final String KEY_PWD = "pwd";
		public static final String KEY_PHONE = "phone";
		public static final String KEY_SEX = "sex";
		public static final String KEY_BORN = "born";
		public static final String KEY_CITY = "city";
		public static final String KEY_INTRUDUCTION = "intruduction";
		public static final String KEY_MONEY = "money";
		public static final String KEY_REGTIME = "regtime";
		public static final String KEY_LASTLOGINTIME = "lastlogintime";
		public static final String KEY_HEADCOVER = "headcover";
		public static final String KEY_OPENID = "openId";
		public static final String KEY_PLATFORM = "platform";
		public static final String KEY_TOKEN = "token";
		/**
		 * The user DAO treats the value "1" here as a third-party login.
		 */
		public static final String KEY_LASTLOGINTYPE = "last_logintype";
		public static final String KEY_FANS_COUNT = "fans_count";//粉丝
		public static final String KEY_FOLLOWER_COUNT = "follower_count";//关注
		public static final String KEY_COMMENT_COUNT = "comment_count";//评论
		public static final String KEY_1 = "key1";// 传值
		public static final String KEY_2 = "key2";// 传值
		public static final String KEY_3 = "key3";// 传值
		public static final String KEY_4 = "key4";// 传值
		public static final String KEY_5 = "key5";// 传值
		/**
		 * Every column, including counts and money, is declared TEXT; numeric reads rely on
		 * SQLite's type conversion.
		 */
		public static final String SQL = "create table if not exists " + TABLE_NAME + "(" + KEY_USERID + " TEXT," + KEY_LOGNAME
				+ " TEXT," + KEY_NICKNAME + " TEXT," + KEY_PWD + " TEXT," + KEY_PHONE + " TEXT,"+ KEY_SEX + " TEXT," 
				+ KEY_BORN + " TEXT," + KEY_CITY + " TEXT," + KEY_INTRUDUCTION + " TEXT," + KEY_MONEY + " TEXT,"
				+ KEY_REGTIME + " TEXT,"+ KEY_LASTLOGINTIME + " TEXT," + KEY_HEADCOVER + " TEXT,"
				+ KEY_OPENID + " TEXT,"+ KEY_PLATFORM + " TEXT,"+ KEY_TOKEN + " TEXT,"+ KEY_LASTLOGINTYPE + " TEXT,"
				+ KEY_FANS_COUNT + " TEXT,"+ KEY_FOLLOWER_COUNT + " TEXT,"+ KEY_COMMENT_COUNT + " TEXT,"
				+ KEY_1 + " TEXT," + KEY_2 + " TEXT,"+ KEY_3 + " TEXT,"+ KEY_4 + " TEXT," + KEY_5 + " TEXT)";
	}
}
