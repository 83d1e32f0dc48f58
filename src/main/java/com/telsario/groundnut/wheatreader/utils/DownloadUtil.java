/*
 * Downloads the body of a URL into a local file. download makes sure the target's parent directory
 * exists, percent-encodes each path segment of the URL and hands off to downloadText. downloadText
 * fetches the URL with AsyncHttpClient and writes the bytes to filepath, replacing any old
 * content. The callback is called only after an HTTP success; a failed request is only logged, so
 * the caller gets no call at all.
 */
package com.telsario.groundnut.wheatreader.utils;

import android.util.Log;

import com.telsario.pzlibrary.http.request.PZAsyncClient;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.Header;

public class DownloadUtil {

	private String encodeUrl(String url) {
		String encodeUrl = null;
		StringBuilder encodeUrlSb = new StringBuilder();
		encodeUrlSb.append("http://");
		if (url != null) {
			String subUrl = url.substring(7);
			while (true) {
				int indexOf = subUrl.indexOf("/");
				if (indexOf == -1) {
					encodeUrlSb.append(URLEncoder.encode(subUrl));
					break;
				}
				String subString = subUrl.substring(0, indexOf);
				encodeUrlSb.append(URLEncoder.encode(subString)).append("/");
				subUrl = subUrl.substring(indexOf + 1);
			}
		} else {
			return null;
		}
		encodeUrl = encodeUrlSb.toString();
		encodeUrlSb = null;
		return encodeUrl;
	}

	private void invalidateDirOrFile(String filepath) {
		// Keeps everything up to and including the last "/": "/sdcard/x/y.txt" gives "/sdcard/x/",
		// and mkdirs also creates any missing parent directories.
		String filedir = filepath.substring(0, filepath.lastIndexOf("/") + 1);
		File destDir = new File(filedir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}

	/**
	 * 下载文件（url各段先编码）
	 *
	 * @param url         原文件地址
	 * @param filepath    本地存储文件地址
	 * @param callBack    回调
	 */
	public void download(String url, final String filepath, final DownloadCallBack callBack) {
		invalidateDirOrFile(filepath);
		downloadText(encodeUrl(url), filepath, callBack);
	}

	public void downloadText(String url, final String filepath,
							 final DownloadCallBack callBack) {
		new AsyncHttpClient().get(url, null, new PZAsyncClient() {
			private File readFile;

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] data) {
				FileOutputStream fos = null;
				try {
					readFile = new File(filepath);
					if (!readFile.exists()) {
						readFile.createNewFile();
					}
					// Passing false truncates an existing file, so the new body fully replaces the
					// old one.
					fos = new FileOutputStream(readFile, false);
					fos.write(data);
				} catch (Exception e) {
					Log.e("downloadText", "error:" + e.getMessage());
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Runs after the finally block whether or not writing succeeded, and passes the
				// File for filepath.
				callBack.onSuccess(readFile);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								  Throwable arg3) {
				Log.e("downloadText", "downloadText error:" + arg3.getMessage());
			}
		});
	}

	public interface DownloadCallBack {
		public void onSuccess(File readFile);
	}
}
