/*
 * One seat of a hall section: string row and column ids, which CinemaService joins as "row:column"
 * when locking, integer row and column numbers, and a damage flag. soldMark and selectMark are the
 * only mutable fields, so sold and user-selected marks are set on the same objects.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;

public class Seat implements Serializable {
	private static final long serialVersionUID = 1L;
	private String rowId;
	private String columnId;
	private int rowNum;
	private int columnNum;
	private String damagedFlg;
	private boolean soldMark;
	private boolean selectMark;

	public String getRowId() {
		return rowId;
	}

	public String getColumnId() {
		return columnId;
	}

	public int getRowNum() {
		return rowNum;
	}

	public int getColumnNum() {
		return columnNum;
	}

	public String getDamagedFlg() {
		return damagedFlg;
	}

	public boolean isSoldMark() {
		return soldMark;
	}

	public boolean isSelectMark() {
		return selectMark;
	}

	public void setSoldMark(boolean soldMark) {
		this.soldMark = soldMark;
	}

	public void setSelectMark(boolean selectMark) {
		this.selectMark = selectMark;
	}
}
