/*
 * Multiplies and divides doubles through BigDecimal.valueOf, which uses each double's shortest
 * decimal string, so 0.1 enters as exactly 0.1 rather than its binary expansion.
 */
package net.velverio.message.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 按十进制精确计算的double运算。
 */
public class Arithmetic4Double {
	public static BigDecimal multiply(double v1, double v2) {
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2));
	}

	/**
	 * 除法，保留scale位小数，四舍五入。
	 */
	public static BigDecimal divide(double v1, double v2, int scale) {
		return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP);
	}
}
