/*
 * Robolectric tests of the seat-selection screen for show 1003, run against the TestServer rule.
 * open() builds the screen and waits until the sold seats have arrived. seat() reads a seat from
 * the activity's private selectHallSection, tap() turns a row and column into a touch on the seat
 * view, and selected() reads the view's current choice. One test goes through the notice dialog,
 * the seat rules, login, the hand-off to payment, the section popup and the show menu. Another
 * checks CinemaSeatLogic on rows built from text patterns. The third locks and pays through
 * TicketPayMethodActivity and checks the sold counts on the server. SessionManager.appConfig, the
 * login user and the BillingService paid flag are shared static state that these tests set.
 */
package com.quanonix.ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import billing.BillingService;

import com.quanonix.ticket.SessionManager;
import com.quanonix.ticket.TestServer;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.model.AppConfig;
import com.quanonix.ticket.model.Cinema;
import com.quanonix.ticket.model.HallSection;
import com.quanonix.ticket.model.Seat;
import com.quanonix.ticket.model.Show;
import com.quanonix.ticket.service.CinemaService;
import com.quanonix.ticket.service.UserService;
import com.quanonix.ticket.util.AndroidUtil;
import com.quanonix.ticket.webservice.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SelectSeatActivityTest {
	@Rule
	public TestServer server = new TestServer();

	/** Show 1003 (tomorrow 20:00, hall 1 of cinema 1), whose seats 3:4 and 3:5 of section A are sold. */
	private SelectSeatActivity open() throws Exception {
		// The first cinema for film F1 is cinema 1, whose hall 1 holds the show opened here.
		Cinema cinema = CinemaService.qryFilmCinema("F1").get(0);
		List<Show> shows = CinemaService.qrySearchShow("L;FU;C;D", ";F1;101;");
		// The show list is attached to the cinema so the screen's side menu can offer the other
		// shows, which the first test switches to.
		cinema.setListShow(shows);
		// Index 2 of the query result is show 1003.
		Intent intent = new Intent().putExtra("cinema", cinema).putExtra("showObject", shows.get(2));
		final SelectSeatActivity activity = Robolectric.buildActivity(SelectSeatActivity.class, intent).setup().get();
		// Seats and sold marks arrive asynchronously; seat() returns null until the section is
		// set, hence the null check before isSoldMark.
		TestServer.waitFor(() -> seat(activity, 3, 4) != null && seat(activity, 3, 4).isSoldMark());
		return activity;
	}

	/**
	 * A linear scan over the current section's seats; it returns null when the section is not
	 * loaded yet or no seat has that row and column.
	 */
	private static Seat seat(SelectSeatActivity activity, int row, int column) {
		HallSection section = ReflectionHelpers.getField(activity, "selectHallSection");
		// A section that is still null is treated as an empty list, so the loop is skipped and
		// null is returned.
		for (Seat seat : section == null ? new ArrayList<Seat>() : section.getListSeat()) {
			if (seat.getRowNum() == row && seat.getColumnNum() == column) {
				return seat;
			}
		}
		return null;
	}

	private static void tap(SelectSeatActivity activity, int row, int column) {
		CinemaSeatView view = (CinemaSeatView) activity.findViewById(R.id.cinema_seat_view);
		// Aims at the centre of the seat's cell, taking the grid to start at the view's origin
		// with no scroll: row 3, column 4 gives x = 3.5 and y = 2.5 cell sizes.
		float x = (column - 0.5f) * CinemaSeatView.SEAT_SIZE, y = (row - 0.5f) * CinemaSeatView.SEAT_SIZE;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same time and place make a tap with no movement.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static List<Seat> selected(SelectSeatActivity activity) {
		return ((CinemaSeatView) activity.findViewById(R.id.cinema_seat_view)).getSelectSeatList();
	}

	private static String text(SelectSeatActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void seatsAreChosenUnderTheRulesThenLoginAndPay() throws Exception {
		// An app config with a seat notice makes open() show that notice in a dialog.
		SessionManager.appConfig = WebServiceUtil.parse("<a><selectSeatNotice>请勿留空位</selectSeatNotice></a>", AppConfig.class);
		SelectSeatActivity activity = open();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请勿留空位", Shadows.shadowOf(notice).getMessage().toString());
		// The negative button dismisses the notice so the screen can be used.
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("滨海往事", text(activity, R.id.headerName));
		assertEquals(AndroidUtil.getDateFormat(1) + " 20:00", text(activity, R.id.selectSeatShowTime));
		assertEquals("普通区", text(activity, R.id.selectSectionName));
		assertEquals("滨海影城  1号厅  银幕", text(activity, R.id.selectSeatHallName));

		// Seat 3:4 is sold, so tapping it chooses nothing.
		tap(activity, 3, 4);
		assertTrue(selected(activity).isEmpty());
		// A second tap on the same seat takes it off again, so Next is pressed with nothing chosen
		// and is refused.
		tap(activity, 1, 1);
		tap(activity, 1, 1);
		activity.findViewById(R.id.selectSeatNext).performClick();
		assertEquals("请选择座位！", ShadowToast.getTextOfLatestToast());
		// Choosing 1:2 alone strands 1:1 as a single free seat at the row's edge, so Next is
		// refused.
		tap(activity, 1, 2);
		activity.findViewById(R.id.selectSeatNext).performClick();
		assertEquals("不能留有单个空位,请重新选择！", ShadowToast.getTextOfLatestToast());
		// Adding 1:1 makes the pair 1:1 and 1:2 with no gap, which passes; with no user logged in,
		// Next opens login.
		tap(activity, 1, 1);
		activity.findViewById(R.id.selectSeatNext).performClick();
		Intent login = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());

		// The login screen is built from the intent it was started with; a wrong password gives an
		// error toast, then the right one finishes it with RESULT_OK.
		final UserLoginActivity loginActivity = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
		((TextView) loginActivity.findViewById(R.id.loginUserName)).setText("buyer");
		((TextView) loginActivity.findViewById(R.id.loginPassword)).setText("654321");
		loginActivity.findViewById(R.id.loginButton).performClick();
		TestServer.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) loginActivity.findViewById(R.id.loginPassword)).setText("123456");
		loginActivity.findViewById(R.id.loginButton).performClick();
		TestServer.waitFor(() -> loginActivity.isFinishing());
		assertEquals(UserLoginActivity.RESULT_OK, Shadows.shadowOf(loginActivity).getResultCode());

		// The user is now logged in, so Next hands the locked seats to payment, along with the
		// order number, cinema, show and section extras.
		activity.findViewById(R.id.selectSeatNext).performClick();
		Intent pay = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(TicketPayMethodActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(2, ((com.quanonix.ticket.model.SeatLock) pay.getSerializableExtra("lockSeats")).getSeatList().size());
		assertTrue(pay.hasExtra("orderNo") && pay.hasExtra("cinemaObject") && pay.hasExtra("showObject") && pay.hasExtra("selectSection"));

		// The section bar opens a popup listing both sections; picking the second one renames the
		// current section.
		activity.findViewById(R.id.selectSectionLay).performClick();
		ListView sections = (ListView) Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.selectSectionLv);
		assertEquals(2, sections.getCount());
		sections.performItemClick(null, 1, 1);
		assertEquals("情侣区", text(activity, R.id.selectSectionName));

		// The header button shows the side menu, and its first item switches to a show at today's
		// 00:00.
		activity.findViewById(R.id.headerRight).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_frame).getVisibility());
		ListView menu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		menu.performItemClick(null, 0, 0);
		assertEquals(AndroidUtil.getDateFormat(0) + " 00:00", text(activity, R.id.selectSeatShowTime));
		// The menu hides after a delay, so the main looper is run forward 100 ms before the check.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, activity.findViewById(R.id.menu_frame).getVisibility());

		// After the reset, reopening the screen leaves a progress dialog, not the notice, as the
		// latest dialog.
		ShadowAlertDialog.reset();
		open();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
	}

	/** A row from a pattern: '.' free, 'X' sold, 'O' chosen, ' ' an aisle with no seat. */
	private static List<Seat> row(String pattern) {
		List<Seat> seats = new ArrayList<Seat>();
		for (int i = 0; i < pattern.length(); i++) {
			if (pattern.charAt(i) != ' ') {
				Seat seat = WebServiceUtil.parse("<s><rowNum>1</rowNum><columnNum>" + (i + 1) + "</columnNum></s>", Seat.class);
				seat.setSoldMark(pattern.charAt(i) == 'X');
				seat.setSelectMark(pattern.charAt(i) == 'O');
				seats.add(seat);
			}
		}
		return seats;
	}

	@Test
	public void noSingleFreeSeatIsLeftBesideAChosenOne() {
		// These patterns pass because every free seat next to a chosen one has a free neighbour on
		// its other side; in "X.X..OO.." column 2 is a lone free seat, but it lies between sold
		// seats, not beside a chosen one.
		assertTrue(new CinemaSeatLogic(row("OO......")).checkSelectSeat());
		assertTrue(new CinemaSeatLogic(row("..OO....")).checkSelectSeat());
		assertTrue(new CinemaSeatLogic(row("X.X..OO..")).checkSelectSeat());
		// Each pattern strands one free seat: column 1 at the row's start, column 2 beside a sold
		// seat, column 5 between two pairs, column 6 before the aisle (so an aisle counts as an
		// edge), and column 8 at the row's end.
		assertFalse(new CinemaSeatLogic(row(".OO.....")).checkSelectSeat());
		assertFalse(new CinemaSeatLogic(row("X.OO....")).checkSelectSeat());
		assertFalse(new CinemaSeatLogic(row("..OO.OO.")).checkSelectSeat());
		assertFalse(new CinemaSeatLogic(row("...OO. ..")).checkSelectSeat());
		assertFalse(new CinemaSeatLogic(row("......O.")).checkSelectSeat());
	}

	@Test
	public void paidSeatsAreSoldAndShownTaken() throws Exception {
		// Logging in first makes Next go straight to payment.
		SessionManager.setLoginUser(UserService.login("buyer", "123456"));
		final SelectSeatActivity activity = open();
		tap(activity, 2, 1);
		tap(activity, 2, 2);
		activity.findViewById(R.id.selectSeatNext).performClick();
		Intent payIntent = Shadows.shadowOf(activity).getNextStartedActivity();
		final TicketPayMethodActivity pay = Robolectric.buildActivity(TicketPayMethodActivity.class, payIntent).setup().get();
		// Another user locks seat 2:1 through the service, using the same call and arguments as
		// ServicesTest, so paying fails because that seat is taken.
		CinemaService.phoneLockSeat("guest", "9", 1, "1", "101", "1", "A", "F1", "1003", "", "", "2:1");
		pay.findViewById(R.id.payButton).performClick();
		TestServer.waitFor(() -> "座位锁定失败，座位已被他人锁定".equals(ShadowToast.getTextOfLatestToast()));
		// With the other lock released, paying gets further, but BillingService still reports
		// unpaid, and only the two seats sold before, 3:4 and 3:5, are sold.
		CinemaService.phoneUnlockSeat("guest", "1", "101");
		pay.findViewById(R.id.payButton).performClick();
		TestServer.waitFor(() -> "支付未完成，请重新支付！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(CinemaService.qrySoldSeat("1", "101", "1", "A", "F1", "1003", "", "").getListSectionSoldSeat()
				.get(0).getListSeat().size() == 2);

		// The flag is reset in finally so a failed wait cannot leave later tests paying
		// successfully.
		BillingService.setPaid(true);
		try {
			pay.findViewById(R.id.payButton).performClick();
			TestServer.waitFor(() -> pay.isFinishing());
		} finally {
			BillingService.setPaid(false);
		}
		assertEquals(TicketPayMethodActivity.RESULT_OK, Shadows.shadowOf(pay).getResultCode());
		// The two paid seats raise the sold count of section A from 2 to 4.
		assertEquals(4, CinemaService.qrySoldSeat("1", "101", "1", "A", "F1", "1003", "", "").getListSectionSoldSeat()
				.get(0).getListSeat().size());

		// Passing RESULT_OK back marks 2:1 as sold at once, while the wait allows 2:2 and the
		// earlier sold 3:4 to show up later; a tap on 2:2 then chooses nothing.
		Shadows.shadowOf(activity).receiveResult(payIntent, TicketPayMethodActivity.RESULT_OK, null);
		assertTrue(seat(activity, 2, 1).isSoldMark());
		TestServer.waitFor(() -> seat(activity, 2, 2).isSoldMark() && seat(activity, 3, 4).isSoldMark());
		tap(activity, 2, 2);
		assertTrue(selected(activity).isEmpty());
	}
}
