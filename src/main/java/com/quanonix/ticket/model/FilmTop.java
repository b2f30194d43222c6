/*
 * One row of a film ranking, with rank and film name both as strings.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;

public class FilmTop implements Serializable {
	private static final long serialVersionUID = 1L;
	private String rank;
	private String filmName;

	public String getRank() {
		return rank;
	}

	public String getFilmName() {
		return filmName;
	}
}
