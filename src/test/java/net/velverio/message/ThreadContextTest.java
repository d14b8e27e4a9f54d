/*
 * Tests per-thread state: autoPopulate filling a Message's fields from the current request's
 * parameters, and GCUtil.clearAllMessageThreadLocals putting every per-thread value back to its
 * default. Requests are dynamic proxies, so no servlet container is needed.
 */
package net.velverio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.velverio.message.annotation.MessageField;
import net.velverio.message.pojo.Message;
import net.velverio.message.pojo.MessageContext;
import net.velverio.message.util.FileMessageUtil;
import net.velverio.message.util.GCUtil;
import net.velverio.message.util.MessageContextUtil;
import net.velverio.message.util.PagerUtil;
import net.velverio.message.util.PlatformUtil;

import org.junit.After;
import org.junit.Test;

public class ThreadContextTest {

	public static class Form extends Message {
		@MessageField(length = 6)
		private String user;
		@MessageField(length = 6)
		private String city;

		public String getUser() { return user; }
		public void setUser(String user) { this.user = user; }
		public String getCity() { return city; }
		public void setCity(String city) { this.city = city; }
	}

	@After
	public void clear() {
		GCUtil.clearAllMessageThreadLocals();
	}

	/**
	 * The proxy answers getParameter from the map and returns null for every other method, so
	 * calling a method that returns a primitive would fail when null is unboxed.
	 */
	private static HttpServletRequest request(final Map<String, String> parameters) {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getParameter") ? parameters.get(args[0]) : null);
	}

	@Test
	public void autoPopulateFillsFieldsFromRequestParametersAndSkipsEmptyOnes() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("user", "u1");
		// An empty parameter counts as absent, which leaves the city set before autoPopulate
		// untouched.
		parameters.put("city", "");
		MessageContextUtil.setRequest(request(parameters));
		Form form = new Form();
		form.setCity("c0");
		// Fields are matched to parameters by field name, so user takes u1.
		form.autoPopulate();
		assertEquals("u1", form.getUser());
		assertEquals("c0", form.getCity());
	}

	@Test
	public void gcUtilClearsEveryPerThreadValue() {
		MessageContextUtil.setRequest(request(new HashMap<String, String>()));
		MessageContextUtil.setMessageContext(new MessageContext());
		PagerUtil.getPagerInfo().setStart(5);
		PlatformUtil.setPlatformId("0311");
		PlatformUtil.setOrgCode("ORG");
		PlatformUtil.setOperCode("OP");
		FileMessageUtil.setRemoteFileName("f.txt");
		FileMessageUtil.setStart("3");
		FileMessageUtil.setLength("3");
		FileMessageUtil.setNeedDownFile(true);

		// Every value set above differs from its default, so each assertion below shows a reset.
		GCUtil.clearAllMessageThreadLocals();

		assertNull(MessageContextUtil.getRequest());
		assertNull(MessageContextUtil.getMessageContext());
		// getPagerInfo still returns an object after clearing, with start back to 0.
		assertEquals(0, PagerUtil.getPagerInfo().getStart());
		// Defaults after clearing: platform default, org code 0200000000, operator 0001, file
		// start 1, length 10 and download off.
		assertEquals("default", PlatformUtil.getPlatformId());
		assertEquals("0200000000", PlatformUtil.getOrgCode());
		assertEquals("0001", PlatformUtil.getOperCode());
		assertNull(FileMessageUtil.getRemoteFileName());
		assertEquals(1, FileMessageUtil.getStart());
		assertEquals(10, FileMessageUtil.getLength());
		assertFalse(FileMessageUtil.isNeedDownFile());
	}
}
