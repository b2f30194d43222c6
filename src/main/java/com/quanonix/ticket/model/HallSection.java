/*
 * A hall section by id with its seats; used for both seat plans and sold-seat lists.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;
import java.util.List;

public class HallSection implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private List<Seat> listSeat;

	public String getId() {
		return id;
	}

	public List<Seat> getListSeat() {
		return listSeat;
	}
}
