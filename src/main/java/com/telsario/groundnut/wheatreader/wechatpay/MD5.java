/*
 * Computes an MD5 digest of a byte array and returns it as a lowercase hexadecimal string.
 */
package com.telsario.groundnut.wheatreader.wechatpay;

import java.security.MessageDigest;

/**
 * MD5摘要
 * 
 */
public class MD5 {
	/**
	 * A private constructor keeps the class from being instantiated, so callers use the static
	 * method.
	 */
	private MD5() {
	}

	/**
	 * 计算字节数组的MD5摘要
	 * 
	 * @param bytes 待计算的数据
	 * @return 小写十六进制摘要，失败时为null
	 */

	public final static String getMessageDigest(byte[] bytes) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		String reslut = null;
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(bytes);
			byte[] md = mdTemp.digest();
			int j = md.length;
			// Each digest byte becomes two hex characters, so the 16-byte MD5 result gives a
			// 32-character string.
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended before the shift, but masking with 0xf keeps only the
				// high nibble; for byte 0xAB (-85) this gives 'a', and the next line gives 'b'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			reslut = new String(str);
		} catch (Exception e) {
		}
		return reslut;
	}
}
