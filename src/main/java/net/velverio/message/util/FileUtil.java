/*
 * Fetches files named in message responses into a configured local download directory by running
 * an external transfer program as a child process. getRemoteFile first checks that the target
 * stays inside that directory and removes any old local copy. It then calls getFile, which hands
 * off to fileCommunication to build the argument list from the properties, run the program and
 * wait for its exit status. Every transfer method is synchronized on the class, so only one
 * transfer runs at a time.
 */
package net.velverio.message.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.velverio.util.ConfigUtil;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * 报文文件辅助工具类
 * 
 */
public class FileUtil {
	/**
	 * These are the properties named "file". The download path read here is also read by
	 * MessageBeanUtil, and the transfer reads the program path and the server ip and port from the
	 * same place.
	 */
	public static final PropertiesConfiguration config = ConfigUtil.getProperties("file");
	private static Logger logger = Logger.getLogger(FileUtil.class);

	/**
	 * 获取远程文件
	 * 
	 * @param fileName
	 *            文件名
	 * @return 本地文件
	 */
	public static File getRemoteFile(String fileName, String tradeType, String tradeCode) {

		// The path is joined to the name as plain text. "/data/in/" with "a.txt" gives
		// "/data/in/a.txt", while "/data/in" gives "/data/ina.txt".
		String savePath = config.getString("file.download.path", "");

		String filePath = savePath + fileName;
		File file = new File(filePath);
		if (!isUnderSavePath(savePath, file)) {
			logger.error("file path out of download path : " + filePath);
			return null;
		}
		// Removing the old copy first means a failed transfer leaves no stale file for a later
		// reader to take as fresh.
		if (file.exists()) {
			file.delete();
		}

		// The same name serves as the remote name and as the tail of the local path.
		boolean ret = FileUtil.getFile(savePath + fileName, fileName, tradeType, tradeCode);
		if (!ret) {
			logger.error("file not exist : " + savePath + fileName);
			return null;
		}

		return new File(savePath + fileName);
	}

	/**
	 * Finds the directory the prefix points into, checks canonical paths against it and treats any
	 * I/O error as outside. That directory is the parent when the prefix has no trailing
	 * separator, and the working directory when it is empty. For base "/data/in/", the name "../x"
	 * resolves to "/data/x" and fails.
	 */
	private static boolean isUnderSavePath(String savePath, File file) {
		try {
			File base;
			if (savePath.isEmpty() || savePath.endsWith("/") || savePath.endsWith(File.separator)) {
				base = new File(savePath.isEmpty() ? "." : savePath);
			} else {
				base = new File(savePath).getAbsoluteFile().getParentFile();
			}
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Splits on whitespace, so a program path can carry extra arguments; a blank value adds
	 * nothing.
	 */
	private static void addTokens(List<String> args, String value) {
		StringTokenizer st = new StringTokenizer(value);
		while (st.hasMoreTokens()) {
			args.add(st.nextToken());
		}
	}

	/**
	 * 调用外部文件传输程序进行文件的获取或上传
	 * 
	 * @param localPath
	 * @param remotePath
	 * @param isGet
	 *            true为获取，false为上传
	 * @return 执行是否成功
	 */
	private synchronized static boolean fileCommunication(String localPath, String remotePath, boolean isGet,
			String tradeType, String tradeCode) {

		// A key for the trade type and code, such as file.server.ip.A.01, overrides the global
		// file.server.ip, and the same goes for the port.
		String ip = config.getString("file.server.ip." + tradeType + "." + tradeCode,
				config.getString("file.server.ip", ""));
		String port = config.getString("file.server.port." + tradeType + "." + tradeCode,
				config.getString("file.server.port", ""));

		// This string is only logged. The process starts from args, where the local and remote
		// paths each stay a single argument even if they contain spaces.
		String command = config.getString("file.exe.path", "") + (isGet ? " get " : " put ") + localPath + " "
				+ remotePath + " " + ip + " " + port;

		List<String> args = new ArrayList<String>();
		addTokens(args, config.getString("file.exe.path", ""));
		args.add(isGet ? "get" : "put");
		args.add(localPath);
		args.add(remotePath);
		addTokens(args, ip);
		addTokens(args, port);

		logger.info(command);
		try {
			Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
			// The program's output is read to its end and dropped, so a full pipe cannot block it.
			process.getOutputStream().close();
			try (InputStream in = process.getInputStream()) {
				IOUtils.consume(in);
			}
			// A nonzero exit status counts as a failure, as does launching or waiting throwing.
			return process.waitFor() == 0;
		} catch (Exception e) {
			logger.error(isGet ? "获取远程文件失败" : "上传文件失败", e);
			return false;
		}
	}

	/**
	 * 取得文件
	 * 
	 * @param localPath
	 * @param remotePath
	 * @return 执行是否成功
	 */
	public synchronized static boolean getFile(String localPath, String remotePath) {
		// With null type and code the override keys become file.server.ip.null.null and
		// file.server.port.null.null, so the global settings apply unless those keys are set.
		return fileCommunication(localPath, remotePath, true, null, null);
	}

	/**
	 * 取得文件
	 * 
	 * @param localPath
	 * @param remotePath
	 * @param tradeType
	 * @param tradeCode
	 * @return 执行是否成功
	 */
	public synchronized static boolean getFile(String localPath, String remotePath, String tradeType, String tradeCode) {
		return fileCommunication(localPath, remotePath, true, tradeType, tradeCode);
	}
}
