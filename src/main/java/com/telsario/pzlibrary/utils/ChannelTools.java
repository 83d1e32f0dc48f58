/*
 * Reads a channel id from the installed APK. getChannel opens the APK as a zip archive, finds the
 * first entry whose name starts with META-INF/hs_, and keeps the text after the first underscore.
 * The other methods split that text on "_" into a channel number and a second tag, and fill in
 * defaults when a part is missing. No state is shared between calls except the log tag, and every
 * call reopens the APK.
 */
package com.telsario.pzlibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 籐包渠道工具
 */
public class ChannelTools {

    /**
     * Log tag used by both setChannelValues overloads.
     */
    private static String Tag = "channel";

    /**
     * Example: the entry META-INF/hs_A100_XY yields A100_XY. If no entry matches or the APK cannot
     * be read, the result is 0000.
     */
    public static String getChannel(Context context) {
        String channel = "";
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            // sourceDir is the path of the installed APK, which is a zip archive.
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/hs_")) {
                    channel = entryName;
                    // Only the first matching entry in zip order counts.
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when reading the entries failed.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // After a match, split[0] is META-INF/hs, so the substring starts just after the first
        // underscore. With no match the channel is empty, so split gives one element and 0000 is
        // used. An entry named just META-INF/hs_ also gives one element, because trailing empty
        // strings are dropped.
        String[] split = channel.split("_");
        if (split != null && split.length >= 2) {
            channel = channel.substring(split[0].length() + 1);
        } else {
            channel = "0000";
        }
        return channel;
    }

    /**
     * 获取渠道号信息
     * @param context
     * @return  索引0渠道号，索引1友盟标识
     */
    public static String[] getChannelInfo(Context context) {
        String channelInfo = getChannel(context);
        String channel_no = null;
        String channel_um = null;
        // These defaults stay in place when a part is missing or empty: 0000 for the number and
        // WG0000 for the second tag.
        String[]ary = { "0000", "WG0000" };
        if (!TextUtils.isEmpty(channelInfo)) {
            // A100_XY gives A100 and XY. The fallback 0000 sets only the number, so the second
            // slot keeps WG0000.
            String[] chann = channelInfo.split("_");
            if (chann != null && chann.length > 0) {
                channel_no = chann[0];
                if (chann.length > 1) {
                    channel_um = chann[1];
                }
            }
        }
        if (!TextUtils.isEmpty(channel_no)) {
            ary[0] = channel_no;
        }
        if (!TextUtils.isEmpty(channel_um)) {
            ary[1] = channel_um;
        }
        return ary;
    }

    /**
     * Only logs the parsed parts; nothing is stored or returned.
     */
    public static void setChannelValues(Context context, String prefix, String remove) {
        String channelInfo = getChannel(context);
        Log.d(Tag, "channelInfo = " + channelInfo);
        String channel_no = null;
        String channel_um = null;

        if (!TextUtils.isEmpty(channelInfo)) {
            String[] chann = channelInfo.split("_");
            if (chann != null && chann.length > 0) {
                channel_no = chann[0];
                if (chann.length > 1) {
                    channel_um = chann[1];
                }
            }
        }

        //channel_no
        if (channel_no != null) {

            // Drops the first character of the channel number for the log line.
            String substring =  channel_no.substring(1, channel_no.length());
            Log.i("TAG","chann="+substring);

            Log.d(Tag, "channel_no = " + channel_no);
        }

        //channel_um
        if (channel_um != null) {
            Log.i("TAG","um="+channel_um);
            Log.d(Tag, "channel_um = " + channel_um);
        }
    }

    /**
     * Same split as getChannelInfo, but the second slot defaults to an empty string instead of
     * WG0000. The number falls back to 0000 only when no part was parsed.
     */
    public static String[] setChannelValues(Context context) {
        String channel_no = null;
        String channel_um = "";
        String channelInfo = getChannel(context);
        Log.d(Tag, "channelInfo = " + channelInfo);
        if (!TextUtils.isEmpty(channelInfo)) {
            String[] chann = channelInfo.split("_");
            if (chann != null && chann.length > 0) {
                channel_no = chann[0];
                if (chann.length > 1) {
                    channel_um = chann[1];
                }
            }
        }
        //channel_no
        if (channel_no != null) {
            String chann = channel_no.substring(1, channel_no.length());
            Log.d(Tag, "channel_no = " + channel_no);
        } else {
            channel_no = "0000";
        }

        //channel_um
        if (!TextUtils.isEmpty(channel_um)) {
            Log.d(Tag, "channel_um = " + channel_um);
        }

        String[] ary = new String[2];
        ary[0] = channel_no;
        ary[1] = channel_um;
        return ary;
    }

}
