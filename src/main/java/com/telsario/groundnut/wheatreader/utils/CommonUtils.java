/*
 * Holds app-wide constants: server response codes and keys, page size, cache path and
 * verification-code types. It also holds static fields that are set at run time, and two methods
 * that load and store the reader's display settings. getReadRecord and saveReadRecord share the
 * "novelFontData" preferences file and the same keys, so a TNovelFontData saved by one is read
 * back field for field by the other. A key added to one method must also be added to the other.
 * When nothing has been saved yet, getReadRecord returns defaults such as font size 18 and
 * background type 3.
 */
package com.telsario.groundnut.wheatreader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.util.ArrayMap;

import com.telsario.groundnut.wheatreader.widget.read.TNovelFontData;

/**
 * <p>
 * CommonUtils工具类
 * </p>
 */
public class CommonUtils {

	/** 后台请求返回码 错误操作反馈码 */
	public final static int ERROR_CODE = 0;
	/** 后台请求返回码 正确操作反馈码 */
	public final static int RIGHT_CODE = 1;
	/** response码 */
	public static final String RET_CODE = "ret_code";
	/** response消息 */
	public static final String RET_MESSAGE = "ret_message";
	/** response response内容 */
	public static final String RET_RESULT = "ret_result";
	/** get client ID */
	public static String CLIENTID;
	/** PAGE PAGE_SIZE */
	public static final int PAGE_SIZE= 20 ;
	/**
	 * These statics are shared by the whole process with no guard; any class can overwrite them,
	 * and they are lost when the process ends. MLAUNCHTYPE starts at 0 and the two codes start
	 * empty.
	 */
	public static int MLAUNCHTYPE;
	public static String MLAUNCHCODE ="";
	public static String MLAUNCHCODEID ="";
	/** 小说阅读缓存路径 */
	public final static String NOVEL_CACHEPATH = Environment.getExternalStorageDirectory() + "/GroundNutReader/NovelReadCache/";
	//mlaunch http请求数据 key
	public static final String MLAUNCH_KEY_TYPE = "mlaunch_key_type";
	//统计部分id 表0
	public static final String BOOK_DETAIL = "book_detail";
	/**统计部分id 表1 */
	public static final String READ_CHAPTER = "chapter";
	
	/** 注册 */
	public static final String REGISTER = "register";
	/** 忘记密码 */
	public static final String FORGETPASSWORD = "forgetpassword";
	/** 绑定手机 */
	public static final String BINDPHONE = "changephone";
	/** 已登录绑定手机 */
	public static final String AREGISTER = "aregister";
	/**app下载的url*/
	public static final String APP_DOWNLOAD_URL = "http://download.example/WheatReader";
	
	/**
	 * Maps each verification-code type to the value sent for it; each type is sent as itself.
	 */
	public static final ArrayMap<String, String> VCODE_TYPES;
	static {
		// The map holds four entries; a lookup with any other string returns null.
		VCODE_TYPES = new ArrayMap <String, String>();
		VCODE_TYPES.put(REGISTER, REGISTER);
		VCODE_TYPES.put(FORGETPASSWORD, FORGETPASSWORD);
		VCODE_TYPES.put(BINDPHONE, BINDPHONE);
		VCODE_TYPES.put(AREGISTER, AREGISTER);
	}

	//获取阅读历史记录
	public static TNovelFontData getReadRecord(Context context) {
		TNovelFontData fontData = new TNovelFontData();
		// Mode 0 is Context.MODE_PRIVATE; the file name must match the one in saveReadRecord for
		// saved values to be seen here.
		SharedPreferences preFontData = context.getSharedPreferences("novelFontData", 0);
		fontData.setFontSize(preFontData.getInt("fontSize", 18));
		fontData.setFontDefault(preFontData.getBoolean("isDefaultSize", true));
		// Both background types default to 3, so on a first run the current and previous
		// backgrounds are the same.
		fontData.setNovelReadBgType(preFontData.getInt("novelReadBgType", 3));
		fontData.setOldNovelReadBgType(preFontData.getInt("oldNovelReadBgType", 3));
		fontData.setBookid(preFontData.getString("bookid", ""));
		fontData.setStatus(preFontData.getInt("status",0));
		fontData.setAutoCharge(preFontData.getInt("isautoCharge",0));
		// Brightness defaults to 10f and "issystem" to true, so with nothing saved the reader
		// follows the system brightness setting.
		fontData.setBrightness(preFontData.getFloat("lightness", 10f));
		fontData.setSystem(preFontData.getBoolean("issystem", true));
		fontData.setvSpace(preFontData.getInt("vSpace", 10));
		fontData.setPush(preFontData.getInt("push", 0));
		return fontData;
	}
	
	//保存阅读历史记录
	public static void saveReadRecord(Context context, TNovelFontData fontData) {
		SharedPreferences preFontData = context.getSharedPreferences("novelFontData", Context.MODE_APPEND);
		SharedPreferences.Editor editorFontData =preFontData.edit();
		editorFontData.putInt("fontSize", fontData.getFontSize());
		editorFontData.putBoolean("isDefaultSize", fontData.isFontDefault());
		editorFontData.putInt("novelReadBgType", fontData.getNovelReadBgType());
		editorFontData.putInt("oldNovelReadBgType", fontData.getOldNovelReadBgType());
		editorFontData.putString("bookid", fontData.getBookid());
		editorFontData.putInt("status",fontData.getStatus());
		// The auto-charge flag is an int here, not a boolean, and is stored under the same
		// "isautoCharge" key that getReadRecord reads.
		editorFontData.putInt("isautoCharge", fontData.isAutoCharge());
		editorFontData.putFloat("lightness", fontData.getBrightness());
		editorFontData.putBoolean("issystem", fontData.isSystem());
		editorFontData.putInt("vSpace", fontData.getvSpace());
		editorFontData.putInt("push", fontData.getPush());
		// commit writes synchronously, so the settings are on disk when this method returns, at
		// the cost of blocking the calling thread.
		editorFontData.commit();
	}

}
