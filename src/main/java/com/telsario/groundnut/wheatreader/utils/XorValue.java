package com.telsario.groundnut.wheatreader.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;

/**
 * 用户名、密码的传输编码，以及数值取舍。
 */
public class XorValue {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Encodes value with key, reversibly. Exact format: take the UTF-8 bytes of value, XOR byte i
	 * with byte (i mod k) of the UTF-8 bytes of key (k = key length in bytes), and write each
	 * result byte as two lowercase hex digits, high nibble first. The result has twice as many
	 * characters as value has UTF-8 bytes; "" gives "". For example value "ab" with key "k" gives
	 * "0a09" (0x61^0x6b, 0x62^0x6b). The server decodes by reading the hex back into bytes, XORing
	 * them with the same repeated key bytes and reading UTF-8. A null value gives null; key must
	 * not be empty.
	 */
	public static String getEncode(String value, String key) {
		if (value == null) {
			return null;
		}
		byte[] v = value.getBytes(UTF8);
		byte[] k = key.getBytes(UTF8);
		char[] out = new char[v.length * 2];
		for (int i = 0; i < v.length; i++) {
			int b = (v[i] ^ k[i % k.length]) & 0xff;
			out[i * 2] = HEX[b >>> 4];
			out[i * 2 + 1] = HEX[b & 0xf];
		}
		return new String(out);
	}

	/**
	 * 四舍五入保留 scale 位小数，例如 round(12.345, 1) 为 12.3，round(2.25, 1) 为 2.3。
	 */
	public static double round(Double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
