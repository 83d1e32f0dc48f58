/*
 * Null-tolerant emptiness checks: isBlank trims first and isEmpty does not, so "  " is blank but
 * not empty.
 */
package com.telsario.pzlibrary.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null、""或只含空白字符时为true
     */
    public static boolean isBlank(String str) {
        // trim only strips characters up to U+0020, so a string holding only the full-width space
        // U+3000 is not blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * null或""时为true（空白字符不算空）
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
