package com.ralralix.frame.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string, used for image cache file names and memory-cache keys.
 */
public class MD5 {

	/**
	 * Returns the MD5 of the UTF-8 bytes of str as 32 lowercase hex digits.
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform provides MD5
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			// every Java platform provides UTF-8
			throw new IllegalStateException(e);
		}
	}
}
