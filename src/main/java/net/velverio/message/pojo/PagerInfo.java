/*
 * Holds paging state as plain ints: a start position, a page length and a total row count, each
 * zero until set.
 */
package net.velverio.message.pojo;

/**
 * 分页信息。
 */
public class PagerInfo {
	private int start;

	private int length;

	private int totalRows;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}
}
