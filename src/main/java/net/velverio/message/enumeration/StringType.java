/*
 * Names the two pad strings, "0" and a single space, that padString selects.
 */
package net.velverio.message.enumeration;

public enum StringType {
	ZERO("0"),
	BLANK(" ");

	private String value=null;
	private StringType(String value){
		this.value=value;
	}

	public String getValue() {
		return this.value;
	}
}
