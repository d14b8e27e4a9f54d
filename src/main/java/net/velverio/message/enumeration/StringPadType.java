/*
 * Holds one constant, WithoutPad, whose int value is -1.
 */
package net.velverio.message.enumeration;

public enum StringPadType {
	WithoutPad(-1);
	private int value = 0;

	private StringPadType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
