/*
 * Maps each result code string to a constant with a description.
 */
package net.velverio.message.enumeration;

public enum ResultCode {
	SUCCESS("10000000", "交易成功"), 
	NO_DATA_FOUND("90000005", "无明细数据"), 
	RETURN_EMPTY("1", "返回中无数据"), 
	FILE_MESSAGE_ERROR("20000000", "获取报文返回文件发生错误");

	private String code = null;
	private String description = null;

	ResultCode(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return this.code;
	}

	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Linear scan using equals, so getInstance("90000005") yields NO_DATA_FOUND, while an unknown
	 * code or null yields null.
	 */
	public static ResultCode getInstance(String code){
		for (ResultCode rc : ResultCode.values()) {
			if (rc.getCode().equals(code)) {
				return rc;
			}
		}
		return null;
	}
}
