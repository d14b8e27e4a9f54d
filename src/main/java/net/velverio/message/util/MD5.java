/*
 * Hashes a string's GBK bytes with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters.
 */
package net.velverio.message.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要。
 */
public class MD5 {
	/**
	 * 字符串（GBK）的MD5，32位小写十六进制。
	 */
	public String getkeyBeanofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("GBK")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff widens each byte to the range 0 to 255, so a byte of -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
