/*
 * One entry of SeatPlan's listEffective, grouping hall sections and their seats.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;
import java.util.List;

public class Effective implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<HallSection> listSection;

	public List<HallSection> getListSection() {
		return listSection;
	}
}
