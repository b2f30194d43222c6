/*
 * One page of film rankings from TheatreDataParser.qryTheaterFilmsRank, with result, message, this
 * page's rows and a totalCount.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;
import java.util.List;

public class FilmTops implements Serializable {
	private static final long serialVersionUID = 1L;
	private String result;
	private String message;
	private List<FilmTop> filmTops;
	private int totalCount;

	public String getResult() {
		return result;
	}

	public String getMessge() {
		return message;
	}

	public List<FilmTop> getFilmTops() {
		return filmTops;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
