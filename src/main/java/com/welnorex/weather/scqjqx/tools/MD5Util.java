/*
 * Turns a string into the MD5 of its UTF-8 bytes, written as 32 lowercase hex digits.
 */
package com.welnorex.weather.scqjqx.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串的MD5摘要，结果为32位小写十六进制串（如 IMEI → C.device_code）。
 */
public class MD5Util {

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public MD5Util() {
	}

	/** 返回 UTF-8 编码后字符串的MD5；null 按空串处理 */
	public String getMD5ofStr(String str) {
		if (str == null) {
			str = "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The mask is needed because a Java byte is signed and the shift keeps the sign.
				// For example, byte 0xAB is -85, and -85 >> 4 is -6. Then -6 & 0x0f is 10, giving
				// 'a', and the next line gives 'b'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
