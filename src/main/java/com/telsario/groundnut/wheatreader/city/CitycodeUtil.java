package com.telsario.groundnut.wheatreader.city;

/**
 * 城市编码工具（PersonalActivity 只声明了字段，未调用任何方法）
 */
public class CitycodeUtil {
}
