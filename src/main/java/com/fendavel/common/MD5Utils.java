/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as hex, wrapping checked
 * exceptions in IllegalStateException.
 */
package com.fendavel.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @description MD5摘要
 */
public class MD5Utils {

	/**
	 * 字符串的MD5，32位小写十六进制
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x formats each byte as two lowercase digits, negatives included, so the
				// result is always 32 characters; byte 0x0a becomes "0a".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
