/*
 * Mutable holder for one message server's settings: platform ID, server prefix and tag, IP, port
 * and a connect timeout in seconds, all reached through getters and setters.
 */
package net.velverio.message.pojo;

/**
 * 报文服务器配置。
 */
public class MessageServer {
	private String platformId;

	private String serverPrefix;

	private String serverTag;

	private String ip;

	/**
	 * Port and timeout are ints, so they read as 0 when never set.
	 */
	private int port;

	/**
	 * 超时时间（秒）
	 */
	private int connectionTimeout;

	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public String getServerPrefix() {
		return serverPrefix;
	}

	public void setServerPrefix(String serverPrefix) {
		this.serverPrefix = serverPrefix;
	}

	public String getServerTag() {
		return serverTag;
	}

	public void setServerTag(String serverTag) {
		this.serverTag = serverTag;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
}
