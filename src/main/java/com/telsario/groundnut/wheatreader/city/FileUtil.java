/*
 * Reads a whole asset file as UTF-8 text into one string.
 */
package com.telsario.groundnut.wheatreader.city;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件读取
 */
public class FileUtil {

	/**
	 * 读取 assets 下的文本文件（UTF-8）
	 */
	public static String readAssets(Context context, String fileName) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Line breaks are dropped, so lines "a" and "b" come back as "ab".
				sb.append(line);
			}
		} catch (IOException e) {
			// On a read error the text gathered so far is returned, "" if opening failed.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
}
