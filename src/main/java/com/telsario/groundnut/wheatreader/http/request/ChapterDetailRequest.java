/*
 * Fetches one chapter's detail from the read endpoint, caches the detail JSON on disk, and reads
 * that cache back. get sends mode, position, direction, chapter code, user and novel id as a GET.
 * onSuccess parses the detail object into ChapterDetailData, writes it to a .chapt file, then
 * calls the listener. Cache files sit at NOVEL_CACHEPATH + user id/novel id/chapter code.chapt and
 * hold the UTF-8 bytes in reverse order. getStringFromFile undoes that order before Gson parses
 * the text. saveChapterInfoToFile and getChapterInfoFromFile first confirm with isInsideCacheDir
 * that the path stays in the current user's directory.
 */
package com.telsario.groundnut.wheatreader.http.request;

import android.util.Log;

import com.google.gson.Gson;
import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.ChapterDetailData;
import com.telsario.groundnut.wheatreader.utils.CommonUtils;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ChapterDetailRequest extends PZAsynnClientJson {
	/**
	 * These are the values for get's mode and direction arguments.
	 */
	public static final String MODE_READ = "read";
	public static final String MODE_DOWNLOAD = "download";
	public static final String NEXT = "next";
	public static final String PRE = "pre";

	private ChapterDetailListener mListener;

	/**
	 * @param postion
	 *            阅读位置章节
	 * @param mode
	 *            阅读模式 read 或 download
	 * @param direction
	 *            next pre
	 * @param chapterCode
	 *            章节编码
	 * @param userName
	 *            登录用户
	 * @param novelId
	 *            阅读书籍id
	 */
	public RequestHandle get(String mode, int postion, String direction,
			String chapterCode, String userName, String novelId,
			ChapterDetailListener listener) {
		// The listener is stored before sending so the response overrides can reach it.
		mListener = listener;
		RequestParams params = new RequestParams();
		params.put("Mode", mode);
		params.put("Position", postion);
		params.put("Direction", direction);
		params.put("ChapterCode", chapterCode);
		params.put("UN", userName);
		params.put("NovelId", novelId);
		String url = "http://api.novel.example/Product/Chapter/Read.aspx";
		// All six values travel as query parameters of a GET.
		return super.get(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject) {
		super.onSuccess(statusCode, headers, jsonObject);
		try {

			if (jsonObject == null) {
				sendFailMsg(statusCode, "数据加载失败");
			} else {
				JSONObject ret_result = (JSONObject) jsonObject
						.get("ret_result");
				int ret_code = ret_result.getInt("ret_code");
				String ret_message = ret_result.getString("ret_message");
				// Any ret_code but 0 counts as success, provided a detail object is present.
				if (ret_code == 0) {
					sendFailMsg(ret_code, ret_message);
				} else {
					// isNull is true both for a missing key and for a JSON null, and both lead to
					// the empty-detail failure.
					if (!jsonObject.isNull("detail")) {
						JSONObject detail = (JSONObject) jsonObject
								.get("detail");
						Gson gson = new Gson();
						ChapterDetailData data = gson.fromJson(
								detail.toString(), ChapterDetailData.class);
						// The chapter is cached before the listener runs. A failed write is only
						// logged, so success is still reported.
						saveChapterInfoToFile(data.getNovelid(),
								data.getChapterCode(), detail.toString());
						if (mListener != null) {
							mListener.success(ret_code, data);
						}
					} else {
						sendFailMsg(ret_code, "章节详细信息为空");
					}
				}
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
		} catch (Exception e) {
			sendFailMsg(statusCode, "读取章节详情接口数据解析失败");
		}
	}

	public interface ChapterDetailListener {
		void success(int ero, ChapterDetailData data);

		void fail(int ero, String erroString);
	}

	private void sendFailMsg(int errorCode, String msg) {
		if (mListener != null) {
			mListener.fail(errorCode, msg);
		}
	}

	public void saveChapterInfoToFile(String novelId, String chapterCode,
			String jsonString) {
		// For user id 7, novel "12" and chapter code "305", this gives NOVEL_CACHEPATH +
		// "7/12/305.chapt".
		String path = CommonUtils.NOVEL_CACHEPATH
				+ ChatReaderApplication.userInfo.id + "/" + novelId + "/"
				+ chapterCode + ".chapt";
		// Canonical resolution catches ".." segments. For example, a novelId of "../8" resolves
		// into user 8's directory, fails the prefix check, and nothing is written.
		if (!isInsideCacheDir(path)) {
			Log.e("BD", "invalid chapter path");
			return;
		}
		// Parent directories must exist before createNewFile, which otherwise throws IOException.
		invalidateDirOrFile(path);
		FileOutputStream fileOutputStream = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			fileOutputStream = new FileOutputStream(file);
			// 章节内容按字节倒序保存
			byte[] array = jsonString.getBytes("utf-8");
			// The whole byte array is reversed, so "abc" is stored as "cba". Multi-byte UTF-8
			// characters are reversed as well and only decode after the reverse pass on reading.
			byte[] newArray = new byte[array.length];
			for (int i = 0; i < array.length; i++) {
				newArray[array.length - i - 1] = array[i];
			}
			fileOutputStream.write(newArray, 0, newArray.length);
		} catch (FileNotFoundException e) {
			Log.e("BD", "FileNotFoundException");
		} catch (IOException e) {
			Log.e("BD", "IOException");
		} finally {
			// The stream is closed in finally so that a failed write still releases the file.
			if (fileOutputStream != null)
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	public ChapterDetailData getChapterInfoFromFile(String novelId,
			String chapterCode) {
		// This stays null when the path is outside the cache, the file is missing or empty, or an
		// IOException occurs. Malformed JSON makes Gson throw an unchecked exception that is not
		// caught here.
		ChapterDetailData data = null;
		try {
			String path = CommonUtils.NOVEL_CACHEPATH
					+ ChatReaderApplication.userInfo.id + "/" + novelId + "/"
					+ chapterCode + ".chapt";
			// isFileExist also requires a length above 0, so an empty cache file counts as absent.
			if (isInsideCacheDir(path) && isFileExist(path)) {
				String s = getStringFromFile(path);
				data = jsonParser(s);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	public String getStringFromFile(String fileName)
			throws UnsupportedEncodingException {
		byte[] buffer = null;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(fileName);
			int lenght = inputStream.available();
			byte[] readBuffer = new byte[lenght];
			inputStream.read(readBuffer);
			// 文件内容为倒序字节，读回时还原
			buffer = new byte[readBuffer.length];
			for (int i = 0; i < readBuffer.length; i++) {
				buffer[readBuffer.length - i - 1] = readBuffer[i];
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		String json = new String(buffer, "utf-8");
		return json;
	}

	/**
	 * 解析本地章节内容
	 * 
	 * @param jsonString
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private ChapterDetailData jsonParser(String jsonString)
			throws XmlPullParserException, IOException {
		// Blank content returns null without calling Gson.
		if (StringUtil.isBlank(jsonString))
			return null;
		Gson gson = new Gson();
		return gson.fromJson(jsonString, ChapterDetailData.class);
	}

	public boolean isFileExist(String path) {
		if (!StringUtil.isBlank(path)) {
			File file = new File(path);
			// A zero-length file is treated the same as a missing one.
			if (file.exists() && file.length() > 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Lists the chapter codes cached for a novel. For example, files 305.chapt and 306.chapt give
	 * ["305", "306"], and other file names are skipped. With no directory the list is empty, and
	 * the order is whatever listFiles returns.
	 */
	public List<String> getDownloadChapter(String novelId) {
		List<String> list = new ArrayList<String>();
		String path = CommonUtils.NOVEL_CACHEPATH
				+ ChatReaderApplication.userInfo.id + "/" + novelId;
		if (isFileExist(path)) {
			File file = new File(path);
			File[] children = file.listFiles();
			if (children != null && children.length > 0) {
				for (File f : children) {
					// The code is the name up to the first ".chapt", so "305.chapt" yields "305".
					if (f.getName().endsWith(".chapt"))
						list.add(f.getName().substring(0,
								f.getName().indexOf(".chapt")));
				}
			} else {
				return list;
			}
		}
		return list;
	}

	/**
	 * 判断路径是否位于当前用户的缓存目录内
	 * 
	 * @param path
	 */
	private boolean isInsideCacheDir(String path) {
		// Canonical paths resolve ".." and symbolic links. Adding the separator stops a sibling
		// such as ".../70" from matching the base ".../7". An IOException counts as outside.
		try {
			String base = new File(CommonUtils.NOVEL_CACHEPATH
					+ ChatReaderApplication.userInfo.id).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 创建文件所在目录
	 * 
	 * @param file
	 */
	private void invalidateDirOrFile(String file) {
		// This keeps everything up to and including the last "/", so ".../7/12/305.chapt" becomes
		// ".../7/12/".
		file = file.substring(0, file.lastIndexOf("/") + 1);
		File dir = new File(file);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
