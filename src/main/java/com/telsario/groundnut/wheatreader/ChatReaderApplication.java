/*
 * Application subclass that holds process-wide static state that activities read and write. That
 * state includes the shared UserInfo, the login flag, the channel number, and per-key maps of
 * times, chapter counts and red packets. On creation it installs the crash handler, and
 * imageDiskCache supplies an image cache folder on external storage. onInit first resolves the
 * distribution channel and then configures the shared async HTTP client with a 5-second timeout
 * and identification headers, so each request it sends carries the device, client, channel and
 * version values.
 */
package com.telsario.groundnut.wheatreader;

import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.telsario.groundnut.wheatreader.bean.RedPacketInfo;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.exp.CrashHandler;
import com.telsario.pzlibrary.App;
import com.telsario.pzlibrary.http.ApiHttpClient;
import com.telsario.pzlibrary.utils.ChannelTools;
import com.telsario.pzlibrary.utils.TelephoneUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Description:Application
 */
public class ChatReaderApplication extends App {

	// 用户服务器端配置
	public static String clientID = "0";
	/**
	 * Default channel number; onInit replaces it when the channel lookup yields a non-null first
	 * entry, and reads it once there for the ChannelId header.
	 */
	public static String ChanleNo = "0000";
	public static String ChanleName = "0000";
	public static String VERSON_NAME = "MTYD_a.";

	/**
	 * Shared with activities; BandphoneActivity takes the username from it when binding a phone.
	 */
	public static UserInfo userInfo = new UserInfo();
	public static Boolean isLogin = false;
	public static String loginTime = "";

	public static Map<String, ArrayList<String>> times = new ArrayMap<String, ArrayList<String>>();
	public static Map<String, String> updateChapterCounts = new ArrayMap<String, String>();
	public static ArrayList<String> updateNovelids;
	public static Long difTime = (long) 0;
	public static Map<String, Map<String, RedPacketInfo>> packets = new ArrayMap<String, Map<String, RedPacketInfo>>();
	public static String current_novelid = "";
	public AsyncHttpClient httpClient;

	public static String APP_NAME = "麦子阅读";

	@Override
	public File imageDiskCache() {
		File cacheDir = null;
		// Stays null when external storage is not mounted, so callers get no cache directory in
		// that case.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {

			String extendPath = Environment
					.getExternalStorageDirectory().toString();
			String imgCatchFileDir = extendPath + "/readercache/img";

			cacheDir = new File(imgCatchFileDir);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}

		}

		return cacheDir;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 崩溃接收
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
		System.out.println("可用内存：" );

	}

	@Override
	public void onInit(ApiHttpClient httpclient, AsyncHttpClient httpClient) {
		super.onInit(httpclient, httpClient);

		String channel = null;
		try {
			// Index 0 is this app's channel and index 1 the analytics channel; any exception,
			// including a too-short array, leaves ChanleNo at its default.
			String[] twoChanels = ChannelTools.getChannelInfo(this);
			channel = twoChanels[0];
			String UmenChannel = twoChanels[1];
			if (channel != null) {
				Log.i("TAG", "chann=" + channel);
				ChanleNo = channel;
			}
			if (UmenChannel != null) {
				Log.i("TAG", "um=" + UmenChannel);
				AnalyticsConfig.setChannel(UmenChannel);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		this.httpClient = httpClient;
		httpClient.setTimeout(5000);// 5s超时

		httpClient.addHeader("IMEI", TelephoneUtil.getIMEI(this));
		httpClient.addHeader("IMSI", TelephoneUtil.getIMSI(this));
		httpClient.addHeader("ClientId", clientID);
		// Added after the channel lookup so the header carries the resolved value, for example
		// "0000" when the lookup failed.
		httpClient.addHeader("ChannelId", ChanleNo);
		httpClient.addHeader("TEL","0");
		// The value is the prefix plus the package version name, for example "MTYD_a." with
		// version 1.2 gives "MTYD_a.1.2".
		httpClient.addHeader("V", VERSON_NAME
				+ TelephoneUtil.getVersionName(this));
	}

}
