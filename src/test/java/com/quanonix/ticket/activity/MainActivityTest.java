/*
 * Drives the main screen from a cold start with a simulated GPS fix. The journal grid, app
 * configuration and user location all load, and the film tab fills. The header buttons open their
 * screens, with a login detour for favorites, and the tab choice and loaded data survive a
 * recreate. Background loads run on real threads, so every check of loaded data waits through
 * TestServer.waitFor.
 */
package com.quanonix.ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quanonix.ticket.SessionManager;
import com.quanonix.ticket.TestServer;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.service.UserService;
import com.quanonix.ticket.widget.PullToRefreshGridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The app's start in its host: run alone with `mvn test -Dtest=MainActivityTest`. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TestServer server = new TestServer();

	private static Fragment tab(MainActivity activity, int tabId) {
		return activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(tabId));
	}

	private static ListView list(MainActivity activity, int tabId) {
		return (ListView) tab(activity, tabId).getView().findViewById(android.R.id.list);
	}

	@Test
	public void startShowsJournalsLoadsConfigAndLocationAndOpensScreens() throws Exception {
		// Granting the permission and enabling the GPS provider let the simulated fix reach the
		// app.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.8);
		location.setLongitude(116.3);
		Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The fix is posted before the activity starts; the location assertion later expects its
		// latitude of 39.8.
		Shadows.shadowOf(locationManager).simulateLocation(location);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		final GridView journals = ((PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// Twenty journal entries and a loaded configuration together mark the start-up loads as
		// done.
		TestServer.waitFor(() -> journals.getAdapter() != null && journals.getAdapter().getCount() == 20
				&& SessionManager.appConfig != null);
		assertEquals("Y", SessionManager.appConfig.getShowCinemaScheduleNotice());
		assertEquals(39.8, SessionManager.getUserLocation().getLocationLat(), 1e-9);

		activity.findViewById(R.id.mainFilmTab).performClick();
		TestServer.waitFor(() -> list(activity, R.id.mainFilmTab).getCount() == 3);
		// The film tab's list adapter holds plain titles, so an item is compared to a string.
		assertEquals("海上星河", list(activity, R.id.mainFilmTab).getItemAtPosition(1));

		activity.findViewById(R.id.mainFilmMode).performClick();
		assertEquals(FilmModeActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.mainFavoriateCinema).performClick();
		// Without a logged-in user, the favorites button first goes to the login screen.
		Intent login = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		SessionManager.setLoginUser(UserService.login("demo", "123456"));
		// Returning RESULT_OK from the login screen after logging in continues on to the favorites
		// screen.
		Shadows.shadowOf(activity).receiveResult(login, MainActivity.RESULT_OK, null);
		assertEquals(FavoriateCinemaActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// turning the phone while the ranking loads: the old screen's reply is dropped, the new one loads its own
		activity.findViewById(R.id.mainRankTab).performClick();
		final MainActivity recreated = controller.recreate().get();
		// After recreate, the rank tab should still be the selected one, with the journal tab
		// hidden.
		assertTrue(recreated.findViewById(R.id.mainRankTab).isSelected() && !recreated.findViewById(R.id.mainJournalTab).isSelected());
		assertTrue(tab(recreated, R.id.mainJournalTab).isHidden());

		// a quick switch: the ranking arrives while its tab is hidden, and is kept for the next switch
		recreated.findViewById(R.id.mainJournalTab).performClick();
		assertTrue(tab(recreated, R.id.mainRankTab).isHidden());
		TestServer.waitFor(() -> list(recreated, R.id.mainRankTab).getCount() == 22);
		ListAdapter ranking = list(recreated, R.id.mainRankTab).getAdapter();
		recreated.findViewById(R.id.mainRankTab).performClick();
		// Comparing the adapter instance with assertSame, not a count, is what proves that no
		// second load replaced it.
		assertSame(ranking, list(recreated, R.id.mainRankTab).getAdapter());
		assertTrue(tab(recreated, R.id.mainJournalTab).isHidden() && !tab(recreated, R.id.mainRankTab).isHidden());
	}
}
