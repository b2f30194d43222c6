/*
 * One page of Magazine entries from TheatreDataParser.qryTheaterMagazine, together with result,
 * message and a totalCount, all read through getters only.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;
import java.util.List;

public class Magazines implements Serializable {
	private static final long serialVersionUID = 1L;
	private String result;
	private String message;
	private List<Magazine> magazineList;
	private int totalCount;

	public String getResult() {
		return result;
	}

	public String getMessge() {
		return message;
	}

	public List<Magazine> getManazineList() {
		return magazineList;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
