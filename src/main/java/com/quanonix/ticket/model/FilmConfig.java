/*
 * Status string plus the list of show-date strings returned by FilmService.qryUniqueFilmConfig.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;
import java.util.List;

public class FilmConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	private String result;
	private List<String> listShowDate;

	public String getResult() {
		return result;
	}

	public List<String> getListShowDate() {
		return listShowDate;
	}
}
