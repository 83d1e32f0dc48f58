/*
 * Static screen size in px; both fields stay 0 until they are filled.
 */
package com.telsario.pzlibrary.data;

/**
 * 全局数据：屏幕尺寸（由ToolUtil.initDisplayMetrics填写，单位px）
 */
public class BaseData {

    public static int ScreenWidth;
    public static int ScreenHeight;
}
