/*
 * Calls the clear and remove methods of the message helpers together, so one call resets them all.
 */
package net.velverio.message.util;

/**
 * 垃圾收回辅助工具类
 * 
 */
public class GCUtil {
	public static void clearAllMessageThreadLocals() {
		MessageContextUtil.clear();
		PagerUtil.clear();
		PlatformUtil.clear();
		FileMessageUtil.clear();
		StringUtil.removeFieldConverter();
	}
}
