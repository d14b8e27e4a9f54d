/*
 * Keeps per-thread state for a request whose reply comes back as a file: remote file name, paging
 * start and length, a write-to-file flag and the HTTP session. The file name is also stored in the
 * session, so a later request on that session can read it back. clear removes all five values;
 * until it runs, they stay on the thread for whatever it handles next.
 */
package net.velverio.message.util;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class FileMessageUtil {
	public static String DOWN_FILE_TAG = "_fileMessge_tag";

	public static String DOWN_FILE_SESSION_KEY = "_fileMessge_down";

	private static final ThreadLocal<String> remoteFileName = new ThreadLocal<String>();

	private static final ThreadLocal<Integer> start = new ThreadLocal<Integer>();

	private static final ThreadLocal<Integer> length = new ThreadLocal<Integer>();

	private static final ThreadLocal<Boolean> needDownFile = new ThreadLocal<Boolean>();

	private static final ThreadLocal<HttpSession> httpSession = new ThreadLocal<HttpSession>();

	/**
	 * 设置需要返回的文件名。
	 * 
	 * @param fileName
	 */
	public static void setRemoteFileName(String fileName) {
		remoteFileName.set(fileName);

		// The name is mirrored to the session only if setHttpSession has already run on this
		// thread.
		if (httpSession.get() != null) {
			httpSession.get().setAttribute(DOWN_FILE_SESSION_KEY, fileName);
		}
	}

	public static String getRemoteFileName() {
		String fileName = remoteFileName.get();
		// Falls back to the session attribute when this thread's name is null or empty.
		if (StringUtils.isEmpty(fileName) && (httpSession.get() != null)) {
			return (String) httpSession.get().getAttribute(DOWN_FILE_SESSION_KEY);
		}
		return fileName;
	}

	public static void setStart(String value) {
		// A non-numeric or null value throws NumberFormatException; an unset start reads as 1 and
		// an unset length as 10.
		start.set(Integer.valueOf(value));
	}

	public static int getStart() {
		return (start.get() == null) ? 1 : start.get();
	}

	public static void setLength(String value) {
		length.set(Integer.valueOf(value));
	}

	public static int getLength() {
		return (length.get() == null) ? 10 : length.get();
	}

	/**
	 * 是否需要将报文Body写入文件。
	 * 
	 * @param value
	 */
	public static void setNeedDownFile(boolean value) {
		needDownFile.set(value);
	}

	/**
	 * 是否需要写入到文件
	 * 
	 * @return
	 */
	public static boolean isNeedDownFile() {
		return (needDownFile.get() == null) ? false : needDownFile.get();
	}

	public static void setHttpSession(HttpSession session) {
		httpSession.set(session);
	}

	public static void clear() {
		remoteFileName.remove();
		start.remove();
		length.remove();
		needDownFile.remove();
		httpSession.remove();
	}

}
