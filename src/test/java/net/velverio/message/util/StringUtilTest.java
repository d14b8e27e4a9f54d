/*
 * Pins StringUtil's GBK-aware cutting and decimal amount helpers with concrete inputs.
 */
package net.velverio.message.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void cutsCountGbkBytes() {
		// Each Chinese character counts as two GBK bytes, so 2 + 4 = 6.
		assertEquals(6, StringUtil.getGBKLength("ab中文"));
		// Start and length are in bytes: bytes 2 to 5 of ab中文cd are 中文.
		assertEquals("中文", StringUtil.subStr("ab中文cd", 2, 4));
		assertEquals("", StringUtil.subStr("abc", 2, 4));
		// Chunks of 3 bytes give 中a and bcd, and the one-byte leftover e is dropped.
		assertArrayEquals(new String[] { "中a", "bcd" }, StringUtil.toArray("中abcde", 3));
		assertEquals(0, StringUtil.toArray("abc", 0).length);
	}

	@Test
	public void amountsAreExactInDecimal() {
		assertEquals("1250", StringUtil.multiply(" 12.5 ", 100));
		assertEquals("-30", StringUtil.multiply("1-0.3", 100));
		assertEquals("12.50", StringUtil.divide("1250", 100));
		// -7 divided by 100, kept at two decimals.
		assertEquals("-0.07", StringUtil.divide("-7", 100));
		assertEquals("", StringUtil.divide(" ", 100));
	}

	@Test
	public void removeLeftZeroKeepsALoneZero() {
		assertEquals("12", StringUtil.removeLeftZero("0012"));
		assertEquals("100", StringUtil.removeLeftZero("100"));
		assertEquals("0", StringUtil.removeLeftZero("000"));
		assertEquals("", StringUtil.removeLeftZero(""));
	}
}
