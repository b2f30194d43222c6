/*
 * Draws one HallSection as a grid of squares of SEAT_SIZE pixels, placed by 1-based row and
 * column. Touches toggle seats that are not sold, and selectSeatList keeps the chosen Seat
 * objects. Seats are found through seatPanList, so it must hold the shown section before a refresh
 * or touch, or no seat is found.
 */
package com.quanonix.ticket.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.quanonix.ticket.model.HallSection;
import com.quanonix.ticket.model.Seat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类说明：影厅区域的座位图，按行号、列号排列；已售与损坏的座位不可选，点击空座选中或取消
 */
public class CinemaSeatView extends View {
	/** 每个座位所占的像素 */
	public static final int SEAT_SIZE = 48;
	private HallSection hallSection;
	/**
	 * Maps a section id to "row_col" keys, and each key to an index in that section's listSeat.
	 */
	private Map<String, Map<String, Integer>> seatPanList;
	/**
	 * Holds Seat objects of the current section whose selectMark is true. The list is returned
	 * live by getSelectSeatList.
	 */
	private final List<Seat> selectSeatList = new ArrayList<Seat>();
	private final Paint paint = new Paint();

	public CinemaSeatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSeatPanList(Map<String, Map<String, Integer>> seatPanList) {
		this.seatPanList = seatPanList;
	}

	public void clearSeatPanList() {
		seatPanList = null;
	}

	public List<Seat> getSelectSeatList() {
		return selectSeatList;
	}

	/**
	 * 显示新的区域，清空已选座位
	 */
	public void initView(Context context, HallSection hallSection, HorizontalScrollView parent) {
		// Clearing first leaves nothing for RefreshSeatView to carry over, so a new section starts
		// with no selection.
		clearSelectSeatList(parent);
		RefreshSeatView(context, hallSection, parent);
	}

	/**
	 * 用区域的新座位重画，已选座位若未被售出则保持选中
	 */
	public void RefreshSeatView(Context context, HallSection hallSection, HorizontalScrollView parent) {
		this.hallSection = hallSection;
		List<Seat> kept = new ArrayList<Seat>();
		for (Seat old : selectSeatList) {
			// The new section holds new Seat objects, so each old choice is looked up again by row
			// and column. Choices that are missing or now sold are dropped.
			Seat seat = findSeat(old.getRowNum(), old.getColumnNum());
			if (seat != null && !seat.isSoldMark()) {
				seat.setSelectMark(true);
				kept.add(seat);
			}
		}
		selectSeatList.clear();
		selectSeatList.addAll(kept);
		// The new section may have a different number of rows or columns, so the size is measured
		// again before the redraw.
		requestLayout();
		invalidate();
	}

	public void clearSelectSeatList(HorizontalScrollView parent) {
		for (Seat seat : selectSeatList) {
			seat.setSelectMark(false);
		}
		selectSeatList.clear();
		invalidate();
	}

	private Seat findSeat(int rowNum, int columnNum) {
		Map<String, Integer> map = seatPanList == null || hallSection == null ? null : seatPanList.get(hallSection.getId());
		Integer index = map == null ? null : map.get(rowNum + "_" + columnNum);
		return index == null ? null : hallSection.getListSeat().get(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is the highest row and column times SEAT_SIZE, and the measure specs are
		// ignored. For example, 10 rows and 20 columns give 960 by 480. With no section the size
		// is 0 by 0.
		int rows = 0, columns = 0;
		if (hallSection != null) {
			for (Seat seat : hallSection.getListSeat()) {
				rows = Math.max(rows, seat.getRowNum());
				columns = Math.max(columns, seat.getColumnNum());
			}
		}
		setMeasuredDimension(columns * SEAT_SIZE, rows * SEAT_SIZE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (hallSection == null) {
			return;
		}
		for (Seat seat : hallSection.getListSeat()) {
			paint.setColor(seat.isSoldMark() ? Color.GRAY : seat.isSelectMark() ? Color.rgb(255, 140, 0) : Color.rgb(60, 170, 80));
			// Numbers start at 1, so column 1 starts at x = 0.
			int left = (seat.getColumnNum() - 1) * SEAT_SIZE, top = (seat.getRowNum() - 1) * SEAT_SIZE;
			// A 4-pixel inset on each side leaves an 8-pixel gap between neighbouring seats.
			canvas.drawRect(left + 4, top + 4, left + SEAT_SIZE - 4, top + SEAT_SIZE - 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// This reverses the layout in onDraw. For example, y = 100 gives row 100 / 48 + 1 = 3.
			Seat seat = findSeat((int) event.getY() / SEAT_SIZE + 1, (int) event.getX() / SEAT_SIZE + 1);
			if (seat != null && !seat.isSoldMark()) {
				seat.setSelectMark(!seat.isSelectMark());
				if (seat.isSelectMark()) {
					selectSeatList.add(seat);
				} else {
					selectSeatList.remove(seat);
				}
				invalidate();
			}
		}
		// Returning true for every event, including ACTION_DOWN, is what lets this view receive
		// the ACTION_UP that follows.
		return true;
	}
}
