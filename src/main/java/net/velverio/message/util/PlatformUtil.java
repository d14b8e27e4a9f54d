/*
 * Holds per-thread platform, province and operator settings, and reads message-server and header
 * values from the message.config properties. Request code sets the thread-local values. Most
 * getters first read platform.<platform id> to get a key prefix and then read <prefix>.message.*
 * keys, some with fixed defaults. clear should run when a request ends, because a reused thread
 * would otherwise keep the previous request's values.
 */
package net.velverio.message.util;

import net.velverio.message.enumeration.Platform;
import net.velverio.message.pojo.MessageServer;
import net.velverio.util.ConfigUtil;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;

public class PlatformUtil {

	public static final PropertiesConfiguration config = ConfigUtil.getProperties("message.config");
	private static ThreadLocal<String> platformId = new ThreadLocal<String>();
	private static ThreadLocal<String> provinceId = new ThreadLocal<String>();
	private static ThreadLocal<String> orgCode = new ThreadLocal<String>();
	private static ThreadLocal<String> operCode = new ThreadLocal<String>();
	private static ThreadLocal<String> operPwd = new ThreadLocal<String>();
	public final static String DEFAULT_ID = "default";

	public static void setPlatformId(String pfId) {
		platformId.set(pfId);
	}

	public static void setProvinceId(String pId) {
		provinceId.set(pId);
	}

	public static void clear() {
		platformId.remove();
		provinceId.remove();
		orgCode.remove();
		operCode.remove();
		operPwd.remove();
	}

	/**
	 * Returns default when nothing is set; otherwise only the first four characters are used, e.g.
	 * 0301ab becomes 0301.
	 */
	public static String getPlatformId() {
		String ret = platformId.get();
		if (StringUtils.isEmpty(ret)) {
			ret = DEFAULT_ID;
		} else {
			ret = ret.substring(0, 4);
		}
		return ret;
	}

	public static String getProvinceId() {
		String ret = provinceId.get();
		// A missing value, or one shorter than four characters, falls back to 0200.
		if (StringUtils.isEmpty(ret) || ret.length() < 4) {
			ret = "0200";
		}
		return ret;
	}

	/**
	 * The host and port keys end with the trade's server tag; e.g. with prefix p1 and tag a, the
	 * host comes from p1.message.server.host.a and the port from p1.message.server.port.a.
	 */
	public static MessageServer getMessageServer(String tradeServerTag) {
		String pfId = getPlatformId();
		MessageServer server = new MessageServer();
		server.setPlatformId(pfId);
		server.setServerPrefix(config.getString("platform." + pfId));
		server.setServerTag(tradeServerTag);
		server.setIp(config.getString(server.getServerPrefix() + ".message.server.host." + server.getServerTag()));
		server.setPort(config.getInt(server.getServerPrefix() + ".message.server.port." + server.getServerTag()));
		server.setConnectionTimeout(config.getInt(server.getServerPrefix() + ".message.connectin.timeout"));
		return server;
	}

	public static int getChannelId() {
		String pfId = getPlatformId();
		String prefix = config.getString("platform." + pfId);
		// A missing channel id yields 0, which then starts every stream id.
		return config.getInt(prefix + ".message.channel.id", 0);
	}

	public static String getOrgCode() {
		// A thread-local override, even an empty string, wins over the configured value; the same
		// holds for operator code and password.
		if (orgCode.get() != null) {
			return orgCode.get();
		}
		String prefix = config.getString("platform." + getPlatformId());
		return config.getString(prefix + ".message.org_code");
	}

	public static String getOperCode() {
		if (operCode.get() != null) {
			return operCode.get();
		}
		String prefix = config.getString("platform." + getPlatformId());
		// Operator code and password are configured per province, e.g. p1.message.oper_code.0200
		// when no province is set.
		return config.getString(prefix + ".message.oper_code." + getProvinceId());
	}

	public static String getOperPwd() {
		if (operPwd.get() != null) {
			return operPwd.get();
		}
		String prefix = config.getString("platform." + getPlatformId());
		return config.getString(prefix + ".message.oper_pwd." + getProvinceId());
	}

	public static int getCorpId() {
		String prefix = config.getString("platform." + getPlatformId());
		return config.getInt(prefix + ".message.corpid", 1);
	}

	public static String getDefaultSourceIp() {
		String prefix = config.getString("platform." + getPlatformId());
		return config.getString(prefix + ".message.source.ip.default", "127.0.0.1");
	}

	public static boolean isMessageReturnCount() {
		String prefix = config.getString("platform." + getPlatformId());
		return config.getBoolean(prefix + ".message.returnCount", false);
	}
	
	public static boolean isExceptPlatform(Platform[] excepts){
	    // Compares the truncated or default platform id with each Platform's code.
	    String currentPfid = getPlatformId();
	    for(Platform pf: excepts){
	        if(currentPfid.equals(pf.getCode())){
	            return true;
	        }
	    }
	    return false;
	}
	
	public static void setOrgCode(String oCode){
	    orgCode.set(oCode);
	}
	
	public static void setOperCode(String opCode){
	    operCode.set(opCode);
	}
	
	public static void setOperPwd(String oPwd){
	    operPwd.set(oPwd);
	}
}
