/*
 * Checks a section's whole seat list in one pass after the user changes a selection. It keys every
 * seat by row and column, then looks at each free seat's left and right neighbours. A missing
 * neighbour counts as taken.
 */
package com.quanonix.ticket.activity;

import com.quanonix.ticket.model.Seat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：选座规则：所选座位不能在两个已占座位之间、或已占座位与一排的尽头（含过道）之间留下单个空位
 */
public class CinemaSeatLogic {
	private static final int FREE = 0, TAKEN = 1, CHOSEN = 2;
	private final List<Seat> listSeat;

	public CinemaSeatLogic(List<Seat> listSeat) {
		this.listSeat = listSeat;
	}

	public boolean checkSelectSeat() {
		Map<String, Seat> seats = new HashMap<String, Seat>();
		for (Seat seat : listSeat) {
			// Keys look like "3_7" for row 3, column 7. A gap in column numbers, such as an aisle,
			// yields no entry and so reads as taken.
			seats.put(seat.getRowNum() + "_" + seat.getColumnNum(), seat);
		}
		for (Seat seat : listSeat) {
			if (state(seat) == FREE) {
				int left = state(seats.get(seat.getRowNum() + "_" + (seat.getColumnNum() - 1)));
				int right = state(seats.get(seat.getRowNum() + "_" + (seat.getColumnNum() + 1)));
				// Example: in columns 1 to 3, seat 1 is sold, seat 2 is free and seat 3 is chosen.
				// Seat 2 then has TAKEN on the left and CHOSEN on the right, so the result is
				// false. A free seat between two sold seats passes, because neither neighbour is
				// CHOSEN.
				if (left != FREE && right != FREE && (left == CHOSEN || right == CHOSEN)) {
					return false;
				}
			}
		}
		return true;
	}

	/** 没有座位（一排的尽头或过道）按已占计 */
	private static int state(Seat seat) {
		// Sold is checked before selected, so a seat marked both counts as TAKEN.
		return seat == null || seat.isSoldMark() ? TAKEN : seat.isSelectMark() ? CHOSEN : FREE;
	}
}
