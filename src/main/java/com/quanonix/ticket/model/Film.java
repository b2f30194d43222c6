/*
 * A film returned by FilmService's search and detail queries, every field kept as a string. result
 * is the query status, compared with "0" before a detail reply is cached; the other fields are
 * descriptive. Being Serializable lets a Film travel in intent extras, as FilmListFragment does.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;

public class Film implements Serializable {
	private static final long serialVersionUID = 1L;
	private String result;
	private String id;
	private String name;
	private String pictureLinks;
	private String director;
	private String player;
	private String language;
	private String type;
	private String duration;
	private String dateIn;
	private String introduction;
	private String dimensional;

	public String getResult() {
		return result;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPictureLinks() {
		return pictureLinks;
	}

	public String getDirector() {
		return director;
	}

	public String getPlayer() {
		return player;
	}

	public String getLanguage() {
		return language;
	}

	public String getType() {
		return type;
	}

	public String getDuration() {
		return duration;
	}

	public String getDateIn() {
		return dateIn;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getDimensional() {
		return dimensional;
	}
}
