/*
 * Seat layout of a hall from CinemaService.qryCinemaSeat: result status, an update-time string and
 * the effective groups of sections and seats.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;
import java.util.List;

public class SeatPlan implements Serializable {
	private static final long serialVersionUID = 1L;
	private String result;
	private String seatUpdateTime;
	private List<Effective> listEffective;

	public String getResult() {
		return result;
	}

	public String getSeatUpdateTime() {
		return seatUpdateTime;
	}

	public List<Effective> getListEffective() {
		return listEffective;
	}
}
