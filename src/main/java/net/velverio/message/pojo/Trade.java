/*
 * Holds a type, code and server tag given at construction.
 */
package net.velverio.message.pojo;

import net.velverio.message.util.TradeUtil;

/**
 * 交易Type Code Server
 * 
 */
public class Trade {
	private String type = null;

	private String code = null;

	private String serverTag = null;

	public Trade(String type, String code, String serverTag) {
		this.type = type;
		this.code = code;
		this.serverTag = serverTag;
	}

	/**
	 * 获取去实际交易type
	 * 
	 * @return
	 */
	public String getType() {
		// Returns the stored type mapped through TradeUtil.getRealTypePrefix, not the raw value.
		return TradeUtil.getRealTypePrefix(this.type);
	}

	public String getCode() {
		return this.code;
	}

	public String getServerTag() {
		// An empty tag reads as "default"; a null tag throws, since equals is called on it.
		return this.serverTag.equals("") ? "default" : this.serverTag;
	}

}
