/*
 * Reads device identifiers and the app version, turning a null result or a caught exception into
 * an empty string instead of throwing.
 */
package com.telsario.pzlibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 手机信息工具；取不到时返回""（这些值会作为请求头发送）
 */
public class TelephoneUtil {

    /**
     * 设备IMEI（需要READ_PHONE_STATE权限）
     */
    public static String getIMEI(Context context) {
        try {
            // If no TelephonyManager comes back, the next call throws and the catch below returns
            // the empty string.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null, for example on a device without telephony.
            String imei = tm.getDeviceId();
            return imei != null ? imei : "";
        } catch (Exception e) {
            // SecurityException without the permission, or no telephony on this device
            return "";
        }
    }

    /**
     * SIM卡IMSI（需要READ_PHONE_STATE权限）
     */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi != null ? imsi : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 应用的版本名
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
