/*
 * Supplies canned replies for debugging from the fake.message properties. Keys are scoped by a
 * platform prefix, which is looked up in message.config as platform.<platformId>. isEnable decides
 * whether Client should ask at all. getResponse returns the reply for the first key whose
 * dot-separated parts all occur in the outgoing text, or an empty string, which makes Client use
 * the real socket.
 */
package net.velverio.message.util;

import java.util.Iterator;

import net.velverio.message.pojo.MessageContext;
import net.velverio.util.ConfigUtil;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * 报文调试专用。
 * 
 * 
 */
public class FakeMessageServer {
	public static final PropertiesConfiguration fakeMessageConfig = ConfigUtil.getProperties("fake.message");

	public static final PropertiesConfiguration serverConfig = ConfigUtil.getProperties("message.config");

	private static final String settingPrefix = "setting.";

	/**
	 * 判断是否开启此功能。
	 * 
	 * @return
	 */
	public static boolean isEnable() {
		boolean enable = fakeMessageConfig.getBoolean(settingPrefix + "system.enable", false);
		// Without the global switch, the platform's own setting.<prefix>.enable must be true, and
		// the current agent code must appear as a substring of setting.<prefix>.agtCode; e.g.
		// agtCode "A01,A02" admits agent "A02". No context or no agent code means disabled.
		if (!enable) {
			String pfId = PlatformUtil.getPlatformId();
			String serverPrefix = serverConfig.getString("platform." + pfId);
			enable = fakeMessageConfig.getBoolean(settingPrefix + serverPrefix + ".enable", false);
			if (enable) {
				MessageContext context = MessageContextUtil.getMessageContext();
				if ((context != null) && (context.getAgentCode() != null)) {
					return (fakeMessageConfig.getString(settingPrefix + serverPrefix + ".agtCode", "").indexOf(
							context.getAgentCode()) != -1);
				}
				return false;
			}
			return enable;
		}
		return enable;
	}

	/**
	 * 获取配置项，如果没有则返回空字符串。
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getResponse(String send) {
		boolean systemEnable = fakeMessageConfig.getBoolean(settingPrefix + "system.enable", false);
		String pfId = PlatformUtil.getPlatformId();
		String serverPrefix = serverConfig.getString("platform." + pfId);
		if (systemEnable) {
			Iterator<String> iterator = fakeMessageConfig.getKeys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// 对于系统配置的，特殊的key-value设定需要加system.前缀，且一定要注明平台编码，每一个匹配项使用.连接
				if (key.startsWith("system.") && key.contains(serverPrefix)) {
					// For key system.P1.0001.123456 and prefix P1 the parts are 0001 and 123456;
					// the key matches only if the message contains both.
					String[] parts = key.replaceFirst("system\\.", "").replaceFirst(serverPrefix + "\\.", "").split(
							"\\.");
					boolean flag = true;
					for (String part : parts) {
						if (send.indexOf(part) == -1) {
							flag = false;
							break;
						}
					}
					if (flag) {
						return fakeMessageConfig.getString(key);
					}
				}
			}
		}

		Iterator<String> iterator = fakeMessageConfig.getKeys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// 对于一般的交易，只要能匹配上即可（不能包含setting.前缀）
			if (key.startsWith(settingPrefix)) {
				continue;
			}
			if (!key.startsWith(serverPrefix + ".")) {
				continue;
			}
			String[] parts = key.replaceFirst(serverPrefix + "\\.", "").split("\\.");
			boolean flag = true;
			for (String part : parts) {
				if (send.indexOf(part) == -1) {
					flag = false;
					break;
				}
			}
			if (flag) {
				return fakeMessageConfig.getString(key);
			}
		}
		return "";
	}
}
