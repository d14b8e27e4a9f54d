/*
 * Builds a Trade from the trade properties, whose values are three comma-separated fields passed
 * in order to the Trade constructor. getTrade tries a key carrying the current platform's prefix,
 * then the plain type.code key, and otherwise builds type,code,default.
 */
package net.velverio.message.util;

import net.velverio.message.pojo.Trade;
import net.velverio.util.ConfigUtil;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;

public class TradeUtil {

	public static final PropertiesConfiguration config = ConfigUtil.getProperties("trade");

	public static String getRealTypePrefix(String TypePrefix) {
		if (StringUtils.isEmpty(TypePrefix)) {
			return null;
		}
		// Maps a type prefix through prefix.<value>, returning the value itself when unmapped and
		// null for empty input.
		return config.getString("prefix." + TypePrefix, TypePrefix);
	}

	public static Trade getTrade(String TypePrefix, String code) {
		String pfId = PlatformUtil.getPlatformId();
		String prefix = PlatformUtil.config.getString("platform." + pfId);
		// E.g. prefix p1, type Q and code 01 give p1.Q.01, then Q.01.
		String key = prefix + "." + TypePrefix + "." + code;
		String[] settings = null;
		if (config.containsKey(key)) {
			settings = config.getString(key).split(",");
		} else {
			key = TypePrefix + "." + code;
			settings = config.getString(key, TypePrefix + "," + code + "," + "default").split(",");
		}
		return new Trade(settings[0], settings[1], settings[2]);
	}

}
