/*
 * Carries the outcome of sending a message: a success flag, a code, a reason and the returned body
 * text.
 */
package net.velverio.message.pojo;

/**
 * 报文发送结果。
 */
public class Result {
	/**
	 * Starts false, so a Result that nobody marks as successful reads as a failure.
	 */
	private boolean success = false;

	private String code;

	private String reason;

	private String messageBody;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}
}
