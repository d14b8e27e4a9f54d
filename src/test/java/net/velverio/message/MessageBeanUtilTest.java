/*
 * Exercises the annotation-driven codec of Message beans end to end: fixed-width fields with
 * padding, amount scaling, digest and context-filled fields, nested lists with and without a size
 * field, separator-delimited bodies, paged replies that fill PagerUtil, and the JSON printed by
 * check and checkList. Each test builds a bean, calls serialize or one of the MessageBeanUtil
 * readers, and compares exact strings. Tests write per-thread state and PlatformUtil.config, so
 * the @After method resets both to keep one test's values out of the next.
 */
package net.velverio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.velverio.message.annotation.MessageConfig;
import net.velverio.message.annotation.MessageField;
import net.velverio.message.enumeration.MessageFieldType;
import net.velverio.message.enumeration.StringType;
import net.velverio.message.pojo.Message;
import net.velverio.message.pojo.MessageContext;
import net.velverio.message.util.GCUtil;
import net.velverio.message.util.MessageBeanUtil;
import net.velverio.message.util.MessageContextUtil;
import net.velverio.message.util.MessageUtil;
import net.velverio.message.util.PagerUtil;
import net.velverio.message.util.PlatformUtil;

import org.junit.After;
import org.junit.Test;

public class MessageBeanUtilTest {

	/**
	 * List item with one three-character field, so each entry takes exactly three characters in
	 * Order's body, as in ' x1'.
	 */
	public static class Line extends Message {
		@MessageField(length = 3)
		private String code;

		public String getCode() { return code; }
		public void setCode(String code) { this.code = code; }
	}

	public static class Order extends Message {
		@MessageField(length = 4, padString = StringType.ZERO)
		private String count;
		@MessageField(length = 10)
		private String name;
		@MessageField(length = 8, fieldType = MessageFieldType.Finance)
		private String amount;
		@MessageField(length = 32, fieldType = MessageFieldType.Md5)
		private String pwd;
		@MessageField(length = 13, fieldType = MessageFieldType.StreamId)
		private String streamId;
		@MessageField(length = 4, fieldType = MessageFieldType.AgentCode)
		private String agentCode;
		@MessageField(length = 4, fieldType = MessageFieldType.CorpId)
		private String corpId;
		@MessageField(length = 9, fieldType = MessageFieldType.Ip)
		private String ip;
		@MessageField(length = 3)
		private String over;
		/**
		 * Flagged as the list size field: the expected body holds 01, the zero-padded size of
		 * lines, not the 1 that the test sets.
		 */
		@MessageField(length = 2, padString = StringType.ZERO, isListSizeField = true)
		private String size;
		@MessageField(length = -1)
		private List<Line> lines;
		/**
		 * Has no count of its own; reading back still gives two entries from the remaining ' y1
		 * y2'.
		 */
		@MessageField(length = -1, withoutListSizeField = true)
		private List<Line> rest;

		public String getCount() { return count; }
		public void setCount(String count) { this.count = count; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getAmount() { return amount; }
		public void setAmount(String amount) { this.amount = amount; }
		public String getPwd() { return pwd; }
		public void setPwd(String pwd) { this.pwd = pwd; }
		public String getStreamId() { return streamId; }
		public void setStreamId(String streamId) { this.streamId = streamId; }
		public String getAgentCode() { return agentCode; }
		public void setAgentCode(String agentCode) { this.agentCode = agentCode; }
		public String getCorpId() { return corpId; }
		public void setCorpId(String corpId) { this.corpId = corpId; }
		public String getIp() { return ip; }
		public void setIp(String ip) { this.ip = ip; }
		public String getOver() { return over; }
		public void setOver(String over) { this.over = over; }
		public String getSize() { return size; }
		public void setSize(String size) { this.size = size; }
		public List<Line> getLines() { return lines; }
		public void setLines(List<Line> lines) { this.lines = lines; }
		public List<Line> getRest() { return rest; }
		public void setRest(List<Line> rest) { this.rest = rest; }
	}

	@MessageConfig(fieldSeparator = "|", sendWithoutHeader = true)
	public static class Piped extends Message {
		@MessageField(length = -1)
		private String a;
		@MessageField(length = -1)
		private String b;
		@MessageField(length = -1)
		private String c;

		public String getA() { return a; }
		public void setA(String a) { this.a = a; }
		public String getB() { return b; }
		public void setB(String b) { this.b = b; }
		public String getC() { return c; }
		public void setC(String c) { this.c = c; }
	}

	/**
	 * Paged request; the start and length recorded from it are what the paged-reply test reads
	 * back from PagerUtil.
	 */
	@MessageConfig(isPaged = true)
	public static class PageQuery extends Message {
		@MessageField(length = 4, padString = StringType.ZERO)
		private String start;
		@MessageField(length = 4, padString = StringType.ZERO)
		private String length;

		public String getStart() { return start; }
		public void setStart(String start) { this.start = start; }
		public String getLength() { return length; }
		public void setLength(String length) { this.length = length; }
	}

	/**
	 * Six characters per row: a two-character id, then a four-character fee scaled down by 100.
	 */
	@MessageConfig(isPaged = true)
	public static class PageRow extends Message {
		@MessageField(length = 2)
		private String id;
		@MessageField(length = 4, fieldType = MessageFieldType.Finance)
		private String fee;

		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public String getFee() { return fee; }
		public void setFee(String fee) { this.fee = fee; }
	}

	/**
	 * Per-thread values and the returnCount flag would otherwise carry into later tests that share
	 * the thread or the config.
	 */
	@After
	public void clear() {
		GCUtil.clearAllMessageThreadLocals();
		PlatformUtil.config.clearProperty("default.message.returnCount");
	}

	private static Line line(String code) {
		Line l = new Line();
		l.setCode(code);
		return l;
	}

	@Test
	public void serializesFixedWidthFieldsAndReadsThemBack() {
		MessageContext context = new MessageContext();
		context.setAgentCode("A001");
		context.setCorpId("C1");
		context.setIp("127.0.0.1");
		MessageContextUtil.setMessageContext(context);
		String before = new SimpleDateFormat("HHmmssSSS").format(new Date());
		String streamId = new MessageUtil().getStreamId();
		// Characters 1 to 9 of the stream ID are expected to hold the time as HHmmssSSS, captured
		// just before; fixed-width digit strings compare in the same order as the times they show.
		assertTrue(streamId.substring(1, 10).compareTo(before) >= 0);

		Order order = new Order();
		order.setCount("12");
		order.setName("中文中文");
		order.setAmount("12.5");
		order.setPwd("abc");
		order.setStreamId("ignored");
		order.setOver("abcd");
		order.setSize("1");
		order.setLines(Arrays.asList(line("x1")));
		order.setRest(Arrays.asList(line("y1"), line("y2")));
		// Expects the stream ID fetched above, not 'ignored', and the agent, corp and IP values
		// from the thread's MessageContext, since the bean's own are null.
		String body = order.serialize();
		// Worked layout: count 0012; name right-aligned in 10 GBK bytes as two spaces plus 8 bytes
		// of Chinese; amount 12.5 as '    1250'; pwd as a 32-character hex digest; corp as '  C1';
		// the over-long abcd as three spaces; then size 01, ' x1' and ' y1 y2'.
		assertEquals("0012  中文中文    1250900150983cd24fb0d6963f7d28e17f72" + streamId + "A001  C1127.0.0.1   01 x1 y1 y2",
				body);

		// Reading undoes the padding: leading zeros and spaces go, 1250 comes back as 12.50, and
		// the blank over field as an empty string.
		Order read = MessageBeanUtil.unSerialize(Order.class, body);
		assertEquals("12", read.getCount());
		assertEquals("中文中文", read.getName());
		assertEquals("12.50", read.getAmount());
		assertEquals("", read.getOver());
		assertEquals(1, read.getLines().size());
		assertEquals("x1", read.getLines().get(0).getCode());
		assertEquals(2, read.getRest().size());
		assertEquals("y2", read.getRest().get(1).getCode());
	}

	@Test
	public void separatorMessagesReadTheSeparatorLiterallyAndKeepAnEmptyLastField() {
		Piped piped = new Piped();
		piped.setA("12");
		piped.setB("ab");
		piped.setC("xy");
		// 0009 is the four-digit length of the nine characters '|12|ab|xy' that follow, with the
		// pipe written before every field.
		assertEquals("0009|12|ab|xy", piped.serialize());

		// The trailing pipe must still give an empty third field, which String.split drops under
		// its default limit; the pipe is also an alternation if read as a regex.
		Piped read = MessageBeanUtil.unSerialize(Piped.class, "|12|ab|");
		assertEquals(Arrays.asList("12", "ab", ""), Arrays.asList(read.getA(), read.getB(), read.getC()));

		// File lines carry no leading separator, so '1|2|' starts with the first field.
		Piped row = MessageBeanUtil.unSerializeFormFileLine(Piped.class, "1|2|");
		assertEquals(Arrays.asList("1", "2", ""), Arrays.asList(row.getA(), row.getB(), row.getC()));
	}

	@Test
	public void pagedReplyIsCutIntoItemsWithTotalRowsAndThePagingOfTheRequest() {
		// Turned on so that the reply opens with a total row count; @After removes it.
		PlatformUtil.config.setProperty("default.message.returnCount", "true");
		PageQuery query = new PageQuery();
		query.setStart("11");
		query.setLength("5");
		// Serializing the paged request records start 11 and length 5, which PagerUtil reports
		// after the reply is read.
		query.serialize();

		// Worked cut: 00000025 gives 25 total rows, then 'a1 150' and 'b2 250' make two
		// six-character rows, and the one-character tail 'c' yields no row.
		List<PageRow> rows = MessageBeanUtil.unSerializeList(PageRow.class, "00000025a1 150b2 250c");
		assertEquals(2, rows.size());
		assertEquals("b2", rows.get(1).getId());
		assertEquals("2.50", rows.get(1).getFee());
		assertEquals(25, PagerUtil.getPagerInfo().getTotalRows());
		assertEquals(11, PagerUtil.getPagerInfo().getStart());
		assertEquals(5, PagerUtil.getPagerInfo().getLength());

		// A paged request with an empty start must fail to serialize with an
		// IllegalStateException.
		query.setStart("");
		try {
			query.serialize();
			fail();
		} catch (IllegalStateException e) {
		}
	}

	@Test
	public void checkAndCheckListPrintJson() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The restore in finally keeps output captured only for the two calls, even if one throws.
		System.setOut(new PrintStream(printed, true));
		try {
			new PageRow().check("a1 150");
			new PageRow().checkList("a1 150b2 250");
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\\R");
		// The fee ' 150' prints as its scaled value, 1.50.
		assertEquals("{\"id\":\"a1\",\"fee\":\"1.50\"}", lines[0]);
		assertTrue(lines[1].startsWith("[{\"id\":\"a1\"") && lines[1].endsWith("{\"id\":\"b2\",\"fee\":\"2.50\"}]"));
	}
}
