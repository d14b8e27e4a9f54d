/*
 * Integration tests that send messages over real sockets and check the replies, with host
 * addresses taken from PlatformUtil.config and trade routes from TradeUtil.config. They cover
 * header and headerless sends, a send to a port with nothing listening, a returned file fetched
 * once and then paged again from the remembered copy, debug replies read from FakeMessageServer
 * settings, and code-to-text escaping through memcached. Tests override configuration and
 * per-thread values, so the @After method clears those keys and restores the transfer program path
 * for later tests.
 */
package net.velverio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.whalin.MemCached.MemCachedClient;

import net.velverio.message.annotation.MessageConfig;
import net.velverio.message.annotation.MessageField;
import net.velverio.message.enumeration.MessageFieldType;
import net.velverio.message.pojo.Message;
import net.velverio.message.pojo.MessageContext;
import net.velverio.message.util.FakeMessageServer;
import net.velverio.message.util.FileMessageUtil;
import net.velverio.message.util.FileUtil;
import net.velverio.message.util.GCUtil;
import net.velverio.message.util.MessageBeanUtil;
import net.velverio.message.util.MessageContextUtil;
import net.velverio.message.util.PagerUtil;
import net.velverio.message.util.PlatformUtil;
import net.velverio.message.util.TradeUtil;
import net.velverio.util.MemCachedFactory;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;

/**
 * Runs against the trade host stand-in and memcached that .ci/run starts.
 */
public class MessageUtilTest {
	private static final String TRANSFER_PROGRAM = FileUtil.config.getString("file.exe.path");

	@MessageConfig(type = "T1", code = "000001")
	public static class Query extends Message {
		@MessageField(length = 6)
		private String name;
		@MessageField(length = 8, fieldType = MessageFieldType.Finance)
		private String amount;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getAmount() { return amount; }
		public void setAmount(String amount) { this.amount = amount; }
	}

	@MessageConfig(type = "T2", code = "000002", sendWithoutHeader = true, returnCodeIndex = -1, fieldSeparator = "|")
	public static class Headerless extends Message {
		@MessageField(length = -1)
		private String a;
		@MessageField(length = -1)
		private String b;

		public String getA() { return a; }
		public void setA(String a) { this.a = a; }
		public String getB() { return b; }
		public void setB(String b) { this.b = b; }
	}

	@MessageConfig(type = "T3", code = "000003", returnFile = true)
	public static class FileRow extends Message {
		@MessageField(length = 12)
		private String name;
		@MessageField(length = 8, fieldType = MessageFieldType.Finance)
		private String fee;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getFee() { return fee; }
		public void setFee(String fee) { this.fee = fee; }
	}

	/**
	 * Both fields share the escape key SEX, so the escape test shows one mapped code converted and
	 * one unmapped code kept.
	 */
	public static class Coded extends Message {
		@MessageField(length = 2, escapeKey = "SEX")
		private String sex;
		@MessageField(length = 2, escapeKey = "SEX")
		private String other;

		public String getSex() { return sex; }
		public void setSex(String sex) { this.sex = sex; }
		public String getOther() { return other; }
		public void setOther(String other) { this.other = other; }
	}

	@After
	public void clear() {
		GCUtil.clearAllMessageThreadLocals();
		FileUtil.config.setProperty("file.exe.path", TRANSFER_PROGRAM);
		PlatformUtil.config.clearProperty("default.message.server.host.closed");
		PlatformUtil.config.clearProperty("default.message.server.port.closed");
		for (String key : Arrays.asList("T1.000001", "T2.000002")) {
			TradeUtil.config.clearProperty(key);
		}
		for (String key : Arrays.asList("setting.system.enable", "system.default.T1.000001", "setting.default.enable",
				"setting.default.agtCode", "default.T1.000001")) {
			FakeMessageServer.fakeMessageConfig.clearProperty(key);
		}
		// Set to false rather than left cleared, so system debug answers stay off for later sends.
		FakeMessageServer.fakeMessageConfig.setProperty("setting.system.enable", "false");
	}

	private static Query sendQuery(String name) {
		Query query = new Query();
		query.setName(name);
		query.setAmount("12.5");
		query.send();
		return query;
	}

	@Test
	public void sendsWithHeaderAndReadsTheReplyBack() {
		Query query = sendQuery("n1");
		assertTrue(query.success());
		assertEquals("10000000", query.code());
		Query reply = query.get(Query.class);
		assertEquals("n1", reply.getName());
		// Amount 12.5 goes out as scaled digits and comes back as 12.50.
		assertEquals("12.50", reply.getAmount());
	}

	@Test
	public void sendWithNoHostListeningGivesReturnEmpty() throws Exception {
		int port;
		// Binding port 0 takes a free port, and closing it at once leaves a port with nothing
		// listening.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		PlatformUtil.config.setProperty("default.message.server.host.closed", "localhost");
		PlatformUtil.config.setProperty("default.message.server.port.closed", String.valueOf(port));
		// The route value, in the form type,code,serverTag, sends T1 to tag closed, whose host and
		// port are the two keys above.
		TradeUtil.config.setProperty("T1.000001", "T1,000001,closed");
		Query query = sendQuery("n1");
		assertFalse(query.success());
		// Expects code 1 when no connection can be made.
		assertEquals("1", query.code());
	}

	@Test
	public void sendsWithoutHeaderAndReadsThePipeReply() {
		// Tag noheader resolves to localhost port 9702, as RoutingTest asserts.
		TradeUtil.config.setProperty("T2.000002", "T2,000002,noheader");
		Headerless message = new Headerless();
		message.setA("中文");
		// An empty last field and GBK text must both survive the pipe-separated round trip.
		message.setB("");
		message.send();
		assertTrue(message.success());
		assertEquals("10000000", message.code());
		Headerless reply = message.get(Headerless.class);
		assertEquals("中文", reply.getA());
		assertEquals("", reply.getB());
	}

	@Test(timeout = 20000)
	public void returnFileDownloadsOnceAndPagesTheRememberedFile() throws Exception {
		File served = new File("target/fileserver/rows.txt");
		// Five GBK lines; the last, 'e|', has an empty fee.
		FileUtils.writeLines(served, "GBK", Arrays.asList("a|100", "b|200", "中|300", "d|400", "e|"));
		FileMessageUtil.setNeedDownFile(true);
		// Start is 1-based: start 2 with length 2 selects the second and third lines, b and 中.
		FileMessageUtil.setStart("2");
		FileMessageUtil.setLength("2");
		FileRow request = new FileRow();
		request.setName("rows.txt");
		request.send();
		List<FileRow> rows = request.getList(FileRow.class);
		assertEquals(2, rows.size());
		assertEquals("b", rows.get(0).getName());
		assertEquals("中", rows.get(1).getName());
		assertEquals("3.00", rows.get(1).getFee());
		// The total counts every line of the file, not just the page.
		assertEquals(5, PagerUtil.getPagerInfo().getTotalRows());

		// With the served file gone and download off, the next send must page the copy kept from
		// the first fetch; length 2 still holds for this thread.
		served.delete();
		FileMessageUtil.setNeedDownFile(false);
		FileMessageUtil.setStart("4");
		FileRow later = new FileRow();
		later.send();
		assertTrue(later.success());
		rows = later.getList(FileRow.class);
		assertEquals(2, rows.size());
		// Start 4 covers lines d and e, and e's empty fee reads back as an empty string.
		assertEquals("e", rows.get(1).getName());
		assertEquals("", rows.get(1).getFee());
		assertNull(FileUtil.getRemoteFile("rows.txt", "T3", "000003"));
		// A transfer program with much output must not block the wait.
		FileUtil.config.setProperty("file.exe.path", "head -c 200000 /dev/zero");
		assertFalse(FileUtil.getFile("target/download/none", "none"));
	}

	@Test
	public void debugModeAnswersFromSettingsWithoutTheHost() {
		// The six-character name '  fake' and the eight-character amount '    1250' close the
		// canned reply.
		String fake = "12345678901  T1  10000000  fake    1250";
		// System-wide debug mode: the reply comes from system.default.T1.000001 rather than from
		// the host.
		FakeMessageServer.fakeMessageConfig.setProperty("setting.system.enable", "true");
		FakeMessageServer.fakeMessageConfig.setProperty("system.default.T1.000001", fake);
		assertEquals("fake", sendQuery("n1").get(Query.class).getName());

		FakeMessageServer.fakeMessageConfig.setProperty("setting.system.enable", "false");
		FakeMessageServer.fakeMessageConfig.setProperty("setting.default.enable", "true");
		// Per-agent debug mode answers only for the agent codes in this comma-separated list.
		FakeMessageServer.fakeMessageConfig.setProperty("setting.default.agtCode", "A001,A002");
		FakeMessageServer.fakeMessageConfig.setProperty("default.T1.000001", fake);
		MessageContext context = new MessageContext();
		context.setAgentCode("A002");
		MessageContextUtil.setMessageContext(context);
		assertEquals("fake", sendQuery("n1").get(Query.class).getName());

		// The ThreadLocal holds this same object, so changing its agent code takes effect without
		// setting it again; B001 is not listed, so the reply comes from the host and carries n1.
		context.setAgentCode("B001");
		assertEquals("n1", sendQuery("n1").get(Query.class).getName());
	}

	@Test
	public void escapeReadsTextFromTheMemcachedMap() {
		// Initializes the factory before a client named default is built directly.
		MemCachedFactory.getInstance();
		ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
		// Entries are keyed by the escape key, '#' and the code, so SEX#01 maps code 01.
		map.put("SEX#01", "男");
		assertTrue(new MemCachedClient("default").set("SYS_INITDATAMAP", map));
		Coded coded = MessageBeanUtil.unSerialize(Coded.class, "0109");
		assertEquals("男", coded.getSex());
		// 09 has no entry and stays as the raw code.
		assertEquals("09", coded.getOther());
	}
}
