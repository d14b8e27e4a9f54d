/*
 * Enumerates platforms; its single constant, NONE, carries an empty code that getCode returns.
 */
package net.velverio.message.enumeration;

/**
 * 平台。NONE的编码不与任何平台ID相同，表示不忽略任何平台。
 */
public enum Platform {
	NONE("");

	private String code = null;

	private Platform(String code) {
		this.code = code;
	}

	public String getCode() {
		return this.code;
	}
}
