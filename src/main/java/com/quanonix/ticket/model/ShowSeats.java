/*
 * Reply of CinemaService.qrySoldSeat: an update-time string and, per hall section, the seats
 * already sold.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;
import java.util.List;

public class ShowSeats implements Serializable {
	private static final long serialVersionUID = 1L;
	private String seatUpdateTime;
	private List<HallSection> listSectionSoldSeat;

	public String getSeatUpdateTime() {
		return seatUpdateTime;
	}

	public List<HallSection> getListSectionSoldSeat() {
		return listSectionSoldSeat;
	}
}
