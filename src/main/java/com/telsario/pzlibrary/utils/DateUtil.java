/*
 * Date helpers for parsing server time strings, taking differences in milliseconds and formatting
 * countdown text.
 */
package com.telsario.pzlibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 把服务器时间字符串（yyyy-MM-dd HH:mm:ss）转为Date，无法解析时返回null
     */
    public static Date time2Date(String time) {
        if (time == null) {
            return null;
        }
        try {
            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 两个时间的差 to - from，单位毫秒
     */
    public static long calDateDiff(Date from, Date to) {
        // The result is negative when to is earlier than from; a null argument throws.
        return to.getTime() - from.getTime();
    }

    /**
     * 毫秒数转为倒计时文字：showHour为true时是"HH:mm:ss"，否则是"mm:ss"（分钟不封顶）；负数按0算
     */
    public static String calMS2Time(Long ms, boolean showHour) {
        // Example: 3725000 ms is 3725 s, shown as 01:02:05 with hours or as 62:05 without. A null
        // ms throws on unboxing.
        long seconds = Math.max(0, ms) / 1000;
        if (showHour) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
