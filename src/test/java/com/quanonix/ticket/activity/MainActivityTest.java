package com.quanonix.ticket.activity;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;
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

/** The app's start in its host: run alone with `mvn test -Dtest=MainActivityTest`. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TestServer server = new TestServer();

	@Test
	public void startShowsJournalsLoadsConfigAndLocationAndOpensScreens() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.8);
		location.setLongitude(116.3);
		Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Shadows.shadowOf(locationManager).simulateLocation(location);

		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView journals = ((PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		TestServer.waitFor(() -> journals.getAdapter() != null && journals.getAdapter().getCount() == 20
				&& SessionManager.appConfig != null);
		assertEquals("Y", SessionManager.appConfig.getShowCinemaScheduleNotice());
		assertEquals(39.8, SessionManager.getUserLocation().getLocationLat(), 1e-9);

		activity.findViewById(R.id.mainRankTab).performClick();
		TestServer.waitFor(() -> activity.findViewById(android.R.id.list) != null
				&& ((ListView) activity.findViewById(android.R.id.list)).getCount() == 21);

		activity.findViewById(R.id.mainFilmMode).performClick();
		assertEquals(FilmModeActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.mainFavoriateCinema).performClick();
		Intent login = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		SessionManager.setLoginUser(UserService.login("demo", "123456"));
		Shadows.shadowOf(activity).receiveResult(login, MainActivity.RESULT_OK, null);
		assertEquals(FavoriateCinemaActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
