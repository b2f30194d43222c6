/*
 * One screening: its film, date and time strings, hall id and name, sequence number and section
 * prices. ShowListFragment compares showSeqNo to find the current show, and AndroidUtil joins date
 * and time into one "yyyy-MM-dd HH:mm" string.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;
import java.util.List;

public class Show implements Serializable {
	private static final long serialVersionUID = 1L;
	private Film film;
	private String date;
	private String time;
	private String hallId;
	private String hallName;
	private String showSeqNo;
	private Price price;

	public Film getFilm() {
		return film;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getHallId() {
		return hallId;
	}

	public String getHallName() {
		return hallName;
	}

	public String getShowSeqNo() {
		return showSeqNo;
	}

	public Price getPrice() {
		return price;
	}

	/**
	 * 场次价格，按区域列出
	 */
	public static class Price implements Serializable {
		private static final long serialVersionUID = 1L;
		private List<Section> listSection;

		public List<Section> getListSection() {
			return listSection;
		}
	}
}
