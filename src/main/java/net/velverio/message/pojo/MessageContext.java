/*
 * Plain holder of four per-caller values (agent code, corp ID, IP and org code), each null until
 * its setter runs; MessageContextUtil keeps one instance per thread.
 */
package net.velverio.message.pojo;

/**
 * 报文上下文，由调用方按线程传入。
 */
public class MessageContext {
	private String agentCode;

	private String corpId;

	private String ip;

	private String orgCode;

	public String getAgentCode() {
		return agentCode;
	}

	public void setAgentCode(String agentCode) {
		this.agentCode = agentCode;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}
}
