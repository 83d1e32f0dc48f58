package com.telsario.groundnut.wheatreader.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

/**
 * 屏幕亮度：系统的自动亮度模式，以及当前窗口的亮度。
 */
public class BrightnessUtil {

	private static final String TAG = "BrightnessUtil";

	/**
	 * 系统是否开启了自动亮度
	 */
	public static boolean isAutoBrightness(ContentResolver resolver) {
		try {
			return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
					== Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			return false;
		}
	}

	/**
	 * 开启自动亮度
	 */
	public static void startAutoBrightness(Activity activity) {
		setScreenMode(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/**
	 * 关闭自动亮度
	 */
	public static void stopAutoBrightness(Activity activity) {
		setScreenMode(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * Writes the system brightness mode (0 manual, 1 automatic). Without the right to write
	 * system settings the mode stays as it is and only a log is written; the window brightness
	 * set with setBrightness still applies.
	 */
	public static void setScreenMode(ContentResolver resolver, int mode) {
		try {
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		} catch (SecurityException e) {
			Log.w(TAG, "no right to write the brightness mode", e);
		}
	}

	/**
	 * 设置当前窗口亮度，0..1
	 */
	public static void setBrightness(Activity activity, float brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 设置当前窗口亮度，0..255；负数表示跟随系统亮度
	 */
	public static void setBrightness(Activity activity, int brightness) {
		setBrightness(activity, brightness < 0
				? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness / 255f);
	}
}
