/*
 * Keeps one HTTP request and one MessageContext per thread in two ThreadLocals; the setters store
 * a value, and the getters return null on a thread that never set one.
 */
package net.velverio.message.util;

import javax.servlet.http.HttpServletRequest;

import net.velverio.message.pojo.MessageContext;

/**
 * 当前线程的Request与报文上下文，由Web调用方传入，GCUtil清理。
 */
public class MessageContextUtil {
	private static final ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();

	private static final ThreadLocal<MessageContext> messageContext = new ThreadLocal<MessageContext>();

	public static HttpServletRequest getRequest() {
		return request.get();
	}

	public static void setRequest(HttpServletRequest httpRequest) {
		request.set(httpRequest);
	}

	public static MessageContext getMessageContext() {
		return messageContext.get();
	}

	public static void setMessageContext(MessageContext context) {
		messageContext.set(context);
	}

	/**
	 * Removing both entries matters on pooled threads, where a later task would otherwise see the
	 * previous task's request and context.
	 */
	public static void clear() {
		request.remove();
		messageContext.remove();
	}
}
