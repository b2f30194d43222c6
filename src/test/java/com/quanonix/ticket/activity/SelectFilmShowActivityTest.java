/*
 * Robolectric tests of the show-picking screen, run against the TestServer rule. The first test
 * starts from a cinema showing film F1 and walks the film gallery, the date strip and the show
 * list. From there it goes to the login screen, the seat screen, film info, cinema detail and a
 * cinema with no films. The second test checks the AndroidUtil date and time helpers the screen
 * relies on. The first test changes shared process state: the default TimeZone, which restoreZone
 * puts back after each test, the static Global instance, which it clears by reflection, and the
 * SessionManager login user.
 */
package com.quanonix.ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quanonix.ticket.SessionManager;
import com.quanonix.ticket.TestServer;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.common.Global;
import com.quanonix.ticket.listener.ServiceCallback;
import com.quanonix.ticket.model.Cinema;
import com.quanonix.ticket.model.Show;
import com.quanonix.ticket.service.CinemaService;
import com.quanonix.ticket.service.UserService;
import com.quanonix.ticket.util.AndroidUtil;
import com.quanonix.ticket.webservice.WebServiceUtil;

import java.lang.reflect.Field;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectFilmShowActivityTest {
	@Rule
	public TestServer server = new TestServer();
	/**
	 * Captured when the test instance is built, before any test shifts the default zone, so
	 * restoreZone can always restore the zone the run started with.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * setup() drives the activity through create, start and resume, so its first asynchronous
	 * loads are already under way when this returns.
	 */
	private static SelectFilmShowActivity open(Cinema cinema) {
		return Robolectric.buildActivity(SelectFilmShowActivity.class, new Intent().putExtra("cinema", cinema)).setup().get();
	}

	@Test
	public void showsOfAFilmAndDateLeadToTheSeats() throws Exception {
		// local noon, so that show 1002, ten minutes on, is today
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
		// The first cinema the server lists for film F1; its shows 1002 and 1003 are the ones
		// checked below.
		Cinema cinema = CinemaService.qryFilmCinema("F1").get(0);
		// a fresh process: no cinema config loaded yet
		Field global = Global.class.getDeclaredField("instance");
		// The field is private static, so it must be made accessible before it can be set to null.
		global.setAccessible(true);
		global.set(null, null);

		final SelectFilmShowActivity activity = open(cinema);
		final LinearLayout dates = (LinearLayout) activity.findViewById(R.id.asfs_select_date_Lay);
		final ListView shows = (ListView) activity.findViewById(R.id.asfs_film_showShow_Lv);
		// Loading is asynchronous, so the test polls until all three date tabs and the show
		// adapter exist before asserting anything.
		TestServer.waitFor(() -> dates.getChildCount() == 3 && shows.getAdapter() != null);
		assertEquals(2, ((Gallery) activity.findViewById(R.id.asfs_film_gallery)).getAdapter().getCount());
		// The first date tab is selected by default, so the list holds today's shows only.
		assertTrue(dates.getChildAt(0).isSelected());
		assertEquals(1, shows.getCount());
		assertEquals("1002", ((Show) shows.getAdapter().getItem(0)).getShowSeqNo());
		shows.performItemClick(null, 0, 0);
		// No user is logged in and no config has been loaded yet, so a click on the show leads to
		// login rather than to any time check.
		assertEquals(UserLoginActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		final AtomicBoolean loaded = new AtomicBoolean();
		// Loads the config the way the app would; the callback only records completion, so the
		// wait below can stop.
		Global.sharedGlobal(RuntimeEnvironment.getApplication()).loadCinemaConfig(cinema, new ServiceCallback() {
			public void onPrevious() {
			}

			public void onComplete(Object result) {
				loaded.set(true);
			}

			public void onCancelled(Exception e) {
			}
		});
		TestServer.waitFor(loaded::get);
		shows.performItemClick(null, 0, 0);
		// With the config loaded, show 1002, ten minutes away, is refused by the purchase cutoff
		// instead of opening login.
		assertEquals("场次已过了允许购票时间！", ShadowToast.getTextOfLatestToast());

		// The third date has no shows, so the screen reports that there are none rather than
		// listing anything.
		dates.getChildAt(2).performClick();
		TestServer.waitFor(() -> "暂无场次".equals(ShadowToast.getTextOfLatestToast()));
		dates.getChildAt(1).performClick();
		// The second date lists exactly one show, 1003, which is chosen next.
		TestServer.waitFor(() -> shows.getVisibility() == View.VISIBLE && shows.getCount() == 1);
		shows.performItemClick(null, 0, 0);
		Intent login = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		// Setting the session user before feeding back a RESULT_OK from login makes the activity
		// continue to the seat screen, as after a real login.
		SessionManager.setLoginUser(UserService.login("buyer", "123456"));
		Shadows.shadowOf(activity).receiveResult(login, SelectFilmShowActivity.RESULT_OK, null);
		// The seat screen is started asynchronously, so the test peeks without consuming until an
		// intent appears, then takes it.
		TestServer.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		Intent seats = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectSeatActivity.class.getName(), seats.getComponent().getClassName());
		// The seat screen receives the chosen Show as a serializable extra.
		assertEquals("1003", ((Show) seats.getSerializableExtra("showObject")).getShowSeqNo());

		activity.findViewById(R.id.asfs_film_info).performClick();
		// The film info view opens an activity with the int extra "type" set to 2.
		assertEquals(2, Shadows.shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
		activity.findViewById(R.id.headerRight).performClick();
		// The detail screen is built from the exact intent the header button started, and its map
		// button leads to the map screen.
		CinemaDetailActivity detail = Robolectric.buildActivity(CinemaDetailActivity.class,
				Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.cinemaDetailMap).performClick();
		assertEquals(CinemaMapActivity.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		((Gallery) activity.findViewById(R.id.asfs_film_gallery)).setSelection(1);
		// Selecting the second film in the gallery reloads the date strip, which then holds two
		// dates.
		TestServer.waitFor(() -> dates.getChildCount() == 2);

		// A cinema parsed from XML with linkId 999, for which the server has no films, so the
		// refresh view appears and a toast reports that nothing is showing.
		final SelectFilmShowActivity none = open(WebServiceUtil.parse("<c><name>无片影院</name><linkId>999</linkId></c>", Cinema.class));
		TestServer.waitFor(() -> none.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
		assertEquals("该影院暂无上映影片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showTimesAreJudgedAgainstNow() {
		// getShowDateTime joins the show's date and time with one space.
		assertEquals(AndroidUtil.getDateFormat(0) + " 00:00",
				AndroidUtil.getShowDateTime(WebServiceUtil.parse("<s><date>" + AndroidUtil.getDateFormat(0) + "</date><time>00:00</time></s>", Show.class)));
		String tomorrow = AndroidUtil.getDateFormat(1) + " 00:00";
		String yesterday = AndroidUtil.getDateFormat(-1) + " 23:59";
		// checkDateTime is true only for a moment still ahead: tomorrow 00:00 passes, yesterday
		// 23:59 fails, and text that is not a date fails.
		assertTrue(AndroidUtil.checkDateTime(tomorrow));
		assertFalse(AndroidUtil.checkDateTime(yesterday));
		assertFalse(AndroidUtil.checkDateTime("明天"));
		// Tomorrow 00:00 is less than 1440 minutes away, so it passes with a margin of "30" and
		// fails with "1500", which fits a margin counted in minutes.
		assertTrue(AndroidUtil.checkShowTime(tomorrow, "30"));
		assertFalse(AndroidUtil.checkShowTime(tomorrow, "1500"));
		// A yyyy-MM-dd date becomes a month-and-day string, while text that does not parse is
		// returned unchanged.
		assertEquals("12月17日", AndroidUtil.formateDateToString("2026-12-17"));
		assertEquals("明天", AndroidUtil.formateDateToString("明天"));
	}
}
