/*
 * Queues a download of the update package with the system DownloadManager and saves it in the
 * public Downloads directory under the app's name. The download id that comes back is stored in
 * preferences under "plato", so the download can be looked up later by that id.
 */
package com.telsario.groundnut.wheatreader.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.StringUtil;

import java.io.File;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ApkUpdateTool {

	/**
	 * 将本地存放升级包的文件夹创建出来
	 */
	private static boolean isFolderExist(String dir) {
		// Returns true when the directory already exists; otherwise it returns the result of
		// mkdirs, which is false when the directory under public external storage cannot be
		// created.
		boolean result = true;
		File file = Environment.getExternalStoragePublicDirectory(dir);
		if ((!file.exists() || !file.isDirectory())) {
			result = file.mkdirs();
		}
		return result;
	}

	@SuppressLint("NewApi")
	public static void startDownload(Activity context, String download_url) {
		// For a blank URL nothing is queued, and any id stored earlier is left unchanged.
		if (StringUtil.isBlank(download_url)) {
			return;
		}
		DownloadManager manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(download_url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// 在哪些网络状态下可下载
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		// 不允许漫游时下载
		request.setAllowedOverRoaming(false);
		// 下载时在通知栏显示通知
		request.setShowRunningNotification(true);
		// 在系统下载管理界面中可见
		request.setVisibleInDownloadsUi(true);
		// 设置升级包的存放路径（公共目录须是标准目录之一，Android 10 起其他目录会抛出异常）
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				"Reader/Download_APK/" + context.getString(R.string.app_name) + ".apk");
		// 设置下载时，通知栏的升级title
		request.setTitle(context.getString(R.string.app_name));

		// enqueue returns at once while the system service downloads in the background; each call
		// queues a new download and overwrites the stored id with the new one.
		long down_id = manager.enqueue(request);
		PreferenceUtil.putLong(context, "plato",
				down_id);
	}
}
