/*
 * A cinema returned by film and favourite-cinema queries, adding id, linkId, local and a show list
 * to CinemaSimple; id and linkId together identify it to CinemaService calls.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;
import java.util.List;

public class Cinema extends CinemaSimple implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String linkId;
	private String local;
	private List<Show> listShow;

	public String getId() {
		return id;
	}

	public String getLinkId() {
		return linkId;
	}

	public String getLocal() {
		return local;
	}

	public List<Show> getListShow() {
		return listShow;
	}

	public void setListShow(List<Show> listShow) {
		this.listShow = listShow;
	}
}
