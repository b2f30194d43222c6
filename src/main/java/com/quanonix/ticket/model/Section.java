/*
 * One price section of a show, with its id, name and price string, listed in Show.Price.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;

public class Section implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sectionId;
	private String sectionName;
	private String price;

	public String getSectionId() {
		return sectionId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public String getPrice() {
		return price;
	}
}
