/*
 * Checks how TradeUtil picks a trade's route, and how PlatformUtil resolves server settings and
 * operator values for the current thread's platform; @After clears the platform and every config
 * key the tests set.
 */
package net.velverio.message;

import static org.junit.Assert.assertEquals;

import net.velverio.message.pojo.MessageServer;
import net.velverio.message.pojo.Trade;
import net.velverio.message.util.PlatformUtil;
import net.velverio.message.util.TradeUtil;

import org.junit.After;
import org.junit.Test;

public class RoutingTest {

	@After
	public void clear() {
		PlatformUtil.clear();
		PlatformUtil.config.clearProperty("platform.0311");
		PlatformUtil.config.clearProperty("hb.message.org_code");
		for (String key : new String[] { "hb.T5.000005", "T5.000005", "prefix.T6" }) {
			TradeUtil.config.clearProperty(key);
		}
	}

	/**
	 * Formats a trade in the same form as the config values, type,code,serverTag, so results
	 * compare directly to those strings.
	 */
	private static String route(Trade trade) {
		return trade.getType() + "," + trade.getCode() + "," + trade.getServerTag();
	}

	@Test
	public void tradeIsFoundByPlatformKeyThenGenericKeyThenDefault() {
		PlatformUtil.config.setProperty("platform.0311", "hb");
		TradeUtil.config.setProperty("hb.T5.000005", "T6,000006,noheader");
		TradeUtil.config.setProperty("T5.000005", "T7,000007,other");
		TradeUtil.config.setProperty("prefix.T6", "X6");

		// With no platform set, the generic key T5.000005 applies.
		assertEquals("T7,000007,other", route(TradeUtil.getTrade("T5", "000005")));
		// A trade with no entry keeps its own type and code and gets the tag default.
		assertEquals("T8,000008,default", route(TradeUtil.getTrade("T8", "000008")));
		PlatformUtil.setPlatformId("0311abc");
		// Platform ID 0311abc picks platform hb through platform.0311, so hb.T5.000005 wins, and
		// prefix.T6 then rewrites type T6 to X6.
		assertEquals("X6,000006,noheader", route(TradeUtil.getTrade("T5", "000005")));
	}

	@Test
	public void serverAndOperatorValuesFollowTheThreadsPlatform() {
		MessageServer server = PlatformUtil.getMessageServer("noheader");
		assertEquals("localhost:9702:10", server.getIp() + ":" + server.getPort() + ":" + server.getConnectionTimeout());
		assertEquals("0001", PlatformUtil.getOperCode());

		PlatformUtil.config.setProperty("platform.0311", "hb");
		PlatformUtil.config.setProperty("hb.message.org_code", "HB00000001");
		PlatformUtil.setPlatformId("0311");
		assertEquals("HB00000001", PlatformUtil.getOrgCode());
		PlatformUtil.setOrgCode("ORG");
		PlatformUtil.setOperCode("OP");
		assertEquals("ORG,OP", PlatformUtil.getOrgCode() + "," + PlatformUtil.getOperCode());
		PlatformUtil.setProvinceId("03");
		// Expects 0200 even after setProvinceId is called with 03.
		assertEquals("0200", PlatformUtil.getProvinceId());
	}
}
