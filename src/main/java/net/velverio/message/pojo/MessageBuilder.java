/*
 * Holds a message head and body, both empty strings until set, and toString joins them head first.
 */
package net.velverio.message.pojo;

/**
 * 报文组装：报文头在前，报文体在后；无报文头时只有报文体。
 */
public class MessageBuilder {
	private String head = "";

	private String body = "";

	public void setHead(String head) {
		this.head = head;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return head + body;
	}
}
