package com.telsario.groundnut.wheatreader.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

	/**
	 * Deletes the downloaded chapters (CommonUtils.NOVEL_CACHEPATH and everything under it). A
	 * cache that is already gone is left alone, so repeated calls cost nothing.
	 */
	public static void deleteDownloadNovel() {
		delete(new File(CommonUtils.NOVEL_CACHEPATH));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
