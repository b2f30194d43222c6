/*
 * Reply of CinemaService.phoneLockSeat: a result string and a seat list that can be replaced
 * through setSeatList.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;
import java.util.List;

public class SeatLock implements Serializable {
	private static final long serialVersionUID = 1L;
	private String result;
	private List<Seat> seatList;

	public String getResult() {
		return result;
	}

	public List<Seat> getSeatList() {
		return seatList;
	}

	public void setSeatList(List<Seat> seatList) {
		this.seatList = seatList;
	}
}
