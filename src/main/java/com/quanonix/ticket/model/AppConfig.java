/*
 * Read-only holder for the notice texts and login time parsed from OtherService.qryAppConfig;
 * every value is kept as a string.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;

public class AppConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	private String loginTime;
	private String selectSeatNotice;
	private String showCinemaScheduleNotice;

	public String getLoginTime() {
		return loginTime;
	}

	public String getSelectSeatNotice() {
		return selectSeatNotice;
	}

	public String getShowCinemaScheduleNotice() {
		return showCinemaScheduleNotice;
	}
}
