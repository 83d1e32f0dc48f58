package com.telsario.groundnut.wheatreader.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊
 */
public class FastBlur {

	/**
	 * Blurs with two rounds of a box filter of the given radius, each round horizontal then
	 * vertical (together close to a triangle-weighted blur). Edge pixels are repeated beyond the
	 * border. With canReuseInBitmap and a mutable bitmap the pixels are blurred in place,
	 * otherwise in a copy. A radius below 1 gives null.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (radius < 1) {
			return null;
		}
		Bitmap bitmap = sentBitmap;
		if (!canReuseInBitmap || !sentBitmap.isMutable()) {
			Bitmap.Config config = sentBitmap.getConfig();
			bitmap = sentBitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, true);
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int round = 0; round < 2; round++) {
			// Each pass blurs along rows and writes the result transposed, so the second pass
			// blurs the columns and turns the image back.
			blurRowsTransposed(pix, tmp, w, h, radius);
			blurRowsTransposed(tmp, pix, h, w, radius);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static void blurRowsTransposed(int[] in, int[] out, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[row + Math.min(Math.max(i, 0), w - 1)];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				int pin = in[row + Math.min(x + r + 1, w - 1)];
				int pout = in[row + Math.max(x - r, 0)];
				sa += (pin >>> 24) - (pout >>> 24);
				sr += ((pin >> 16) & 0xff) - ((pout >> 16) & 0xff);
				sg += ((pin >> 8) & 0xff) - ((pout >> 8) & 0xff);
				sb += (pin & 0xff) - (pout & 0xff);
			}
		}
	}
}
