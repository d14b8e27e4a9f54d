/*
 * Loads a named properties file from the class path into a PropertiesConfiguration, and wraps a
 * load failure in an IllegalStateException that names the file.
 */
package net.velverio.util;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * 读取classpath中的配置文件。
 */
public class ConfigUtil {
	/**
	 * 读取name + ".properties"；值按原样读取，逗号不拆分为列表。
	 */
	public static PropertiesConfiguration getProperties(String name) {
		PropertiesConfiguration config = new PropertiesConfiguration();
		// Must be set before load, so that a value such as a,b,c is kept as one string.
		config.setDelimiterParsingDisabled(true);
		try {
			config.load(ConfigUtil.class.getClassLoader().getResource(name + ".properties"));
		} catch (ConfigurationException e) {
			throw new IllegalStateException("配置文件读取失败：" + name + ".properties", e);
		}
		return config;
	}
}
