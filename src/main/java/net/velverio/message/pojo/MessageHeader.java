/*
 * Defines a Message subclass with nine string properties, each given a fixed width by
 * @MessageField. The widths total 90 (13+4+6+2+10+4+32+4+15), plus the four-character msgLength
 * inherited from Message. Only channelCode pads with the ZERO string; the others use the blank
 * default. Because autoPopulate reads only the runtime class's declared fields, these properties
 * are filled from the request for a MessageHeader itself, but not for a subclass of it.
 */
package net.velverio.message.pojo;

import net.velverio.message.annotation.MessageField;
import net.velverio.message.enumeration.StringType;

public class MessageHeader extends Message {
	@MessageField(length = 13)
	private String streamId;

	@MessageField(length = 4)
	private String tradeType;

	@MessageField(length = 6)
	private String tradeCode;

	/**
	 * Two characters wide, padded with "0" instead of spaces.
	 */
	@MessageField(length = 2, padString = StringType.ZERO)
	private String channelCode;

	@MessageField(length = 10)
	private String orgCode;

	@MessageField(length = 4)
	private String operCode;

	@MessageField(length = 32)
	private String operPwd;

	@MessageField(length = 4)
	private String corpid;

	@MessageField(length = 15)
	private String sourceIp;

	public String getStreamId() {
		return streamId;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getTradeCode() {
		return tradeCode;
	}

	public void setTradeCode(String tradeCode) {
		this.tradeCode = tradeCode;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getOperCode() {
		return operCode;
	}

	public void setOperCode(String operCode) {
		this.operCode = operCode;
	}

	public String getOperPwd() {
		return operPwd;
	}

	public void setOperPwd(String operPwd) {
		this.operPwd = operPwd;
	}

	public String getCorpid() {
		return corpid;
	}

	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}

	public String getSourceIp() {
		return sourceIp;
	}

	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}

}
