/*
 * Measures, slices and chunks strings by their GBK bytes, scales amount strings, trims leading
 * zeros and converts field values through a per-thread converter. Slicing and chunking count GBK
 * bytes rather than chars and return empty results instead of throwing. escape creates one
 * MessageFieldConvertor per thread on first use, and removeFieldConverter discards it.
 */
package net.velverio.message.util;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 字符串工具类
 */
public class StringUtil {

	private static final Logger logger = Logger.getLogger(StringUtil.class);

	private static final ThreadLocal<MessageFieldConvertor> fieldConverter = new ThreadLocal<MessageFieldConvertor>();

	/**
	 * 
	 * 计算GBK编码 字符串长度
	 */
	public static int getGBKLength(String str) {
		if (StringUtils.isEmpty(str)) {
			return 0;
		}
		byte[] byteAraay;
		try {
			// Counts GBK bytes, so most Chinese characters count as two.
			byteAraay = str.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 0;
		}
		return byteAraay.length;

	}

	/**
	 * 截取字符串
	 * 
	 * @param s
	 * @param start
	 *            开始位置
	 * @param length
	 *            截取长度
	 * @return
	 */
	public static String subStr(String s, int start, int length) {
		if (StringUtils.isEmpty(s)) {
			return "";
		}
		// start and length are byte offsets; any failure, including a range past the end, yields
		// an empty string, e.g. a five-byte string with start 3 and length 4 returns empty.
		try {
			byte[] byteArray = s.getBytes("GBK");
			byte[] byteArrayCopy = new byte[length];
			System.arraycopy(byteArray, start, byteArrayCopy, 0, length);
			return new String(byteArrayCopy, "GBK");
		} catch (Exception e) {
			return "";
		}
	}

	public static String[] toArray(String s, int length) {
		if (StringUtils.isEmpty(s)) {
			return new String[0];
		}
		try {
			byte[] byteArray = s.getBytes("GBK");
			// Bytes that do not fill a whole chunk are dropped, e.g. 10 bytes with length 4 give
			// two chunks; a length of 0 throws inside the try and yields an empty array.
			int ilen = byteArray.length / length;
			if (ilen == 0) {
				return new String[0];
			}
			int start = 0;
			int end = length;
			String[] returnArray = new String[ilen];
			for (int i = 0; i < ilen; i++) {
				byte[] byteArrayCopy = new byte[length];
				System.arraycopy(byteArray, start, byteArrayCopy, 0, length);
				start = end;
				end = end + length;
				returnArray[i] = new String(byteArrayCopy, "GBK");
			}
			return returnArray;
		} catch (Exception e) {
			return new String[0];
		}
	}

	/**
	 * 统一金额，乘以给定单位,不带小数点
	 * 
	 * @param money
	 * @return
	 */
	public static String multiply(String money, int unit) {
		// Whitespace is removed and everything up to the last minus sign collapses to one leading
		// minus, e.g. --1.5 becomes -1.5.
		money = money.replaceAll("\\s", "").replaceFirst(".*-", "-");
		if (StringUtils.isEmpty(money)) {
			return "";
		}
		// The regex strips only a dot followed by nothing but zeros, so 150.00 becomes 150 while
		// 150.50 is kept.
		return Arithmetic4Double.multiply(Double.valueOf(money), Double.valueOf(unit)).toPlainString()
				.replaceFirst("\\.(0)*$", "");
	}

	/**
	 * 统一金额，除以给定单位,保留两位小数
	 * 
	 * @param money
	 * @return
	 */
	public static String divide(String money, int unit) {
		money = money.replaceAll("\\s", "").replaceFirst(".*-", "-");
		if (StringUtils.isEmpty(money)) {
			return "";
		}
		// The scale argument 2 is passed to the division helper.
		return Arithmetic4Double
				.divide(Double.valueOf(money).doubleValue(), Double.valueOf(unit).doubleValue(), 2).toPlainString();
	}

	public static void removeFieldConverter() {
		logger.debug("清理枚举值...");
		fieldConverter.remove();
	}

	public static String escape(String orignalValue, String cacheKey) {
		return escape(PlatformUtil.DEFAULT_ID, orignalValue, cacheKey);
	}

	public static String escape(String poolName, String orignalValue, String cacheKey) {
		if (StringUtils.isEmpty(orignalValue)) {
			return orignalValue;
		}

		// Created on the first non-empty value per thread and reused until removeFieldConverter
		// clears it.
		if (fieldConverter.get() == null) {
			logger.debug("初始化枚举值...");
			fieldConverter.set(new MessageFieldConvertor());
			logger.debug("枚举值初始化完毕");
		}
		MessageFieldConvertor converter = fieldConverter.get();
		if (converter == null) {
			return orignalValue;
		}
		return converter.get(poolName, orignalValue, cacheKey);
	}

	/**
	 * 去掉左端的0
	 * 
	 * @param str
	 * @return
	 */
	public static String removeLeftZero(String str) {
		if (StringUtils.isEmpty(str)) {
			return "";
		}
		// 取最后一位
		boolean lastIsZero = StringUtils.right(str, 1).equals("0");
		// 去掉左端的0
		str = str.replaceFirst("(0*)", "");
		if (StringUtils.isEmpty(str) && lastIsZero) {
			str = "0";
		}
		return str;
	}

}
