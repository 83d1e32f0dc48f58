/*
 * Hashes a string's UTF-8 bytes through ToolUtil.getMD5; a null string throws.
 */
package com.telsario.pzlibrary.utils;

import java.io.UnsupportedEncodingException;

/**
 * MD5工具
 */
public class Md5Utils {

    /**
     * 字符串按UTF-8取MD5，返回小写十六进制
     */
    public static String hash(String str) {
        try {
            return ToolUtil.getMD5(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this wraps an exception that is not expected
            // to occur.
            throw new IllegalStateException(e);
        }
    }
}
