/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by image URL, sized in bytes so the
 * least recently used entries are evicted once the total passes an eighth of the app's memory
 * class. Lookups and stores both ignore a null URL, and a null bitmap is never stored.
 */
package com.telsario.groundnut.wheatreader.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，以图片地址为键
 */
public class ImageDownLoader {

	private static ImageDownLoader instance;

	private final LruCache<String, Bitmap> memoryCache;

	/**
	 * The cache takes an eighth of the memory the system grants the app.
	 */
	private ImageDownLoader(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is in megabytes; for example 64 gives 64*1024*1024/8 = 8388608 bytes of
		// cache.
		int maxBytes = am.getMemoryClass() * 1024 * 1024 / 8;
		memoryCache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measuring entries by byte count makes the LruCache limit a byte budget instead
				// of an item count.
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageDownLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDownLoader(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 取缓存的图片，没有时为null
	 */
	public Bitmap showCacheBitmap(String url) {
		if (url == null) {
			return null;
		}
		return memoryCache.get(url);
	}

	public void addBitmapToMemoryCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			memoryCache.put(url, bitmap);
		}
	}
}
