/*
 * Keeps a launch image on external storage. downLoadLoading fetches a new URL on a background
 * thread, saves it under LOADING_FILE, and records the URL and the local path in preferences.
 * getLoadingCover later decodes the file at that path. The stored URL lets repeated calls with the
 * same address skip the download.
 */
package com.telsario.groundnut.wheatreader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.telsario.pzlibrary.utils.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 启动页面图片的动态加载 动态
 *
 *
 */
public class LoadingCoverTool {
	/**
	 * 缓存的LoadingCover的Url
	 */
	private final String LoadingCover = "loading_cover_url";
	public static final String AppCoverName = "app_cover_name";
	private Thread loadingThread;

	/**
	 * Created on the first getInstance call and reused afterwards; the public constructor still
	 * allows separate objects.
	 */
	private static LoadingCoverTool instance;
	private final static String LOADING_FILE = "/ChatReader/load/";// 文件目录

	public LoadingCoverTool() {

	}

	// 单例模式
	public static LoadingCoverTool getInstance() {
		if (instance == null) {
			instance = new LoadingCoverTool();
		}
		return instance;
	}

	// 文件是否存在
	private boolean isFileExist(String dir, String fileName) {
		File file = new File(dir + fileName);
		return file.exists();
	}

	// 文件夹是否存在
	private boolean isFolderExist(String dirPath) {
		File dir = new File(dirPath);
		if (dir.exists()) {
			if (dir.isDirectory()) {
				return true;
			}
			else
			{
				// If a plain file sits at this path, mkdirs fails and saveFile writes nothing.
				return dir.mkdirs();
			}
		}
		else
		{
			return dir.mkdirs();
		}
	}

	/**
	 * 下载图片
	 *
	 * @param loadingUrl
	 */
	public void downLoadLoading(final Context mContext,	final String loadingUrl) {
		String oldUrl = PreferenceUtil.getString(mContext, LoadingCover);
		// A download starts only when the URL differs from the stored one and external storage is
		// mounted; otherwise the call does nothing.
		if (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(loadingUrl)) {// 新图片
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {// 存在SD卡
				loadingThread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							String sdPath = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ LOADING_FILE;

							InputStream is = getImageStream(loadingUrl);
							// The file name is the text after the last slash, so a URL ending in
							// "/a/b.png" saves as b.png.
							String fileName = loadingUrl.substring(loadingUrl.lastIndexOf("/") + 1);
							if (is != null) {// 获取到图片流
								if (isFileExist(sdPath, fileName)) {
									new File(sdPath + fileName).delete();
								}
								saveFile(is, sdPath, fileName);
								// Preferences are written only after saveFile returns, so a
								// download that throws leaves the old URL stored and the next call
								// tries again.
								PreferenceUtil.putString(mContext, LoadingCover, loadingUrl);
								PreferenceUtil.putString(mContext, AppCoverName, sdPath + fileName);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				loadingThread.start();// 开始下载
			}
		} else {
			return;
		}
	}

	// 获取网络图片的InputStream
	protected InputStream getImageStream(String imageUrl) throws Exception {
		URL url = new URL(imageUrl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// Waits up to 10 seconds to connect; any status other than 200 gives null, and nothing is
		// saved.
		con.setConnectTimeout(10 * 1000);
		con.setRequestMethod("GET");
		if (con.getResponseCode() == 200) {
			return con.getInputStream();
		}
		return null;
	}

	// 保存图片到本地
	protected void saveFile(InputStream is, String sdPath, String saveName)
			throws IOException {
		int len = 0;
		if (isFolderExist(sdPath)) {
			File file = new File(sdPath, saveName.trim());
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// Copies in 1024-byte chunks; both streams are closed in finally, even when a read
				// or write throws.
				byte[] buffer = new byte[1024];
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} finally {
				fos.close();
				is.close();
			}
		}
	}

	/**
	 * Returns null when no path is stored, the file is gone or decoding fails.
	 */
	public Bitmap getLoadingCover(Context context) {
		Bitmap bitmap = null;
		String imagePath = PreferenceUtil.getString(context, LoadingCoverTool.AppCoverName);
		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
			try {
				FileInputStream fileInput = new FileInputStream(imagePath);

				bitmap = BitmapFactory.decodeStream(fileInput);
				fileInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
