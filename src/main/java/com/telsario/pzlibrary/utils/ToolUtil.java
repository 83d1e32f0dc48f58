/*
 * Static helpers used across the app: a styled toast, dp-to-px conversion, a connectivity check
 * with an optional toast, current-time strings, rounded-corner bitmaps, screen brightness,
 * recording the screen size into BaseData, hiding the keyboard, text normalisation and MD5 hex
 * digests. Most helpers are independent; isWifi with showTip reuses Toast, and initDisplayMetrics
 * is what fills BaseData.
 */
package com.telsario.pzlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.pzlibrary.R;
import com.telsario.pzlibrary.data.BaseData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具
 */
public class ToolUtil {

    /**
     * 显示自定义样式（toast_layout）的短提示
     */
    public static void Toast(Context context, String msg) {
        Toast(context, msg, android.widget.Toast.LENGTH_SHORT);
    }

    /**
     * 显示自定义样式（toast_layout）的提示，duration为Toast.LENGTH_SHORT或LENGTH_LONG
     */
    public static void Toast(Context context, String msg, int duration) {
        // Inflating with a null root means the layout's root LayoutParams are not applied; the
        // toast positions the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        ((TextView) view.findViewById(R.id.tvToastMsg)).setText(msg);
        // The application context keeps the toast from holding on to an activity.
        android.widget.Toast toast = new android.widget.Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * dp转px（名字沿用原来的写法）
     */
    public static int pxTOdp(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 3 dp gives
        // 4.5 + 0.5 = 5 px instead of 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline; any connected
        // network type returns true.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * 是否有可用的网络连接；showTip为true且没有网络时提示用户
     */
    public static boolean isWifi(Context context, boolean showTip) {
        boolean connected = isWifi(context);
        if (!connected && showTip) {
            Toast(context, "网络连接失败,请检查网络设置");
        }
        return connected;
    }

    public static String getCurrentTimeTransToYMDHMS() {
        return formatNow("yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurrentTimeTransToYMDHM() {
        return formatNow("yyyy-MM-dd HH:mm");
    }

    public static String getCurrentTimeTransToYMD() {
        return formatNow("yyyy-MM-dd");
    }

    public static String getCurrentTimeTransToHM() {
        return formatNow("HH:mm");
    }

    /**
     * 签名用的时间戳 yyyyMMddHHmmss
     */
    public static String getTime() {
        // Fourteen digits with no separators, in the device's default time zone.
        return formatNow("yyyyMMddHHmmss");
    }

    private static String formatNow(String pattern) {
        // A fresh formatter per call avoids sharing SimpleDateFormat across threads; Locale.CHINA
        // fixes the digits and symbols used.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * 圆角图片，roundPx为圆角半径（px）
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The same radius on both axes gives circular corners on all four sides; the result is a
        // new bitmap and the input is kept.
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPx, roundPx, paint);
        return output;
    }

    /**
     * 系统屏幕亮度，0到1
     */
    public static float getScreenBrightness(Activity activity) {
        // SCREEN_BRIGHTNESS runs from 0 to 255; a missing setting counts as 255, giving 1.0, and
        // 128 gives about 0.502.
        int value = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        return value / 255f;
    }

    /**
     * 记录屏幕宽高到BaseData
     */
    public static void initDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the default display's size in px, which the two lines below copy into
        // BaseData.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        BaseData.ScreenWidth = dm.widthPixels;
        BaseData.ScreenHeight = dm.heightPixels;
    }

    /**
     * 隐藏软键盘；view为空时用窗口的根视图
     */
    public static void hideInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no view given, the decor view's window token is used, which covers whichever field
        // in the window has focus.
        View v = view != null ? view : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 设置布局背景
     */
    @SuppressWarnings("deprecation")
    public static void setBg(Activity activity, LinearLayout layout, Drawable drawable) {
        layout.setBackgroundDrawable(drawable);
    }

    /**
     * 全角括号、叹号、冒号换成半角，去掉『』，便于TextView排版（保留§等其他字符）
     */
    public static String stringFilter(String str) {
        // None of the replaced characters is a regex metacharacter, so replaceAll matches them
        // literally; for example 【公告】：好！ becomes [公告]:好!.
        str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
        // The brackets are removed before trim, so 『 标题 』 ends up as 标题 with no leading or
        // trailing space.
        return str.replaceAll("[『』]", "").trim();
    }

    /**
     * 关闭窗口标题栏上的等待进度圈
     */
    @SuppressWarnings("deprecation")
    public static void unWaitting(Activity activity) {
        // This only has a visible effect in windows that requested the indeterminate progress
        // feature.
        activity.setProgressBarIndeterminateVisibility(false);
    }

    /**
     * MD5摘要，小写十六进制
     */
    public static String getMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so %02x prints two digits,
                // e.g. -1 becomes ff; the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this wraps an exception that is not
            // expected to occur.
            throw new IllegalStateException(e);
        }
    }
}
