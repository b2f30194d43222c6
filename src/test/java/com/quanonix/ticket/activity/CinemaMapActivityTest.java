/*
 * Checks the cinema map screen against the test server. A cinema with coordinates is centered and
 * marked at once, and one with only an address is placed after a background lookup. One that can't
 * be placed leaves the map on a fallback center with no marker. Both tests also tap a map point
 * and the route button, which needs both the user's position and the cinema's.
 */
package com.quanonix.ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quanonix.ticket.SessionManager;
import com.quanonix.ticket.TestServer;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.model.Cinema;
import com.quanonix.ticket.model.CinemaSimple;
import com.quanonix.ticket.model.LocationObject;
import com.quanonix.ticket.service.CinemaService;
import com.quanonix.ticket.webservice.WebServiceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CinemaMapActivityTest {
	@Rule
	public TestServer server = new TestServer();

	/**
	 * The cinema fields are wrapped in an arbitrary root element because parse ignores the root's
	 * name and maps only its children.
	 */
	private CinemaMapActivity open(String cinemaXml) {
		Intent intent = new Intent().putExtra("CinemaSimple",
				WebServiceUtil.parse("<c>" + cinemaXml + "</c>", CinemaSimple.class));
		return Robolectric.buildActivity(CinemaMapActivity.class, intent).setup().get();
	}

	@Test
	public void cinemaIsMarkedAndRouteStartsAtTheUser() {
		CinemaMapActivity activity = open("<name>滨海影城</name><address>滨海市中山路88号</address>"
				+ "<latitude>39.9</latitude><longitude>116.4</longitude>");
		MapView map = (MapView) activity.findViewById(R.id.cinemaMapView);
		// Map coordinates are degrees times a million: 39.9 becomes 39900000.
		assertEquals(39900000, map.getMapCenter().getLatitudeE6());
		assertEquals(116400000, map.getMapCenter().getLongitudeE6());
		// The single overlay appears only when the cinema has a position; the fallback case below
		// expects none.
		assertEquals(1, map.getOverlays().size());
		assertEquals("滨海市中山路88号", ((TextView) activity.findViewById(R.id.userLocation)).getText().toString());

		MapPoi poi = new MapPoi();
		poi.strText = "海滨公园";
		poi.geoPt = new GeoPoint(39910000, 116410000);
		map.clickPoi(poi);
		assertEquals("海滨公园", ShadowToast.getTextOfLatestToast());
		assertEquals(39910000, map.getMapCenter().getLatitudeE6());

		SessionManager.setUserLocation(null);
		activity.findViewById(R.id.headerRight).performClick();
		assertEquals("暂无位置信息，无法进行线路查询！", ShadowToast.getTextOfLatestToast());
		SessionManager.setUserLocation(new LocationObject(39.8, 116.3));
		activity.findViewById(R.id.headerRight).performClick();
		String url = Shadows.shadowOf(activity).getNextStartedActivity().getDataString();
		// The route link carries the user's position as the start and the cinema's as the
		// destination, each as latitude,longitude.
		assertTrue(url, url.contains("saddr=39.8,116.3&daddr=39.9,116.4"));
	}

	@Test
	public void addressIsGeocodedElseTheMapFallsBack() throws Exception {
		final CinemaMapActivity activity = open("<name>海岸国际影城</name><address>滨海市海滨大道12号</address>");
		final MapView map = (MapView) activity.findViewById(R.id.cinemaMapView);
		// A dialog shows while the address is geocoded on a background thread, which is why the
		// test waits for the center before checking it.
		assertNotNull(Shadows.shadowOf(activity.getApplication()).getLatestDialog());
		TestServer.waitFor(() -> map.getMapCenter() != null);
		// The expected value uses the same int cast of 39.95 times a million instead of a literal.
		assertEquals((int) (39.95 * 1E6), map.getMapCenter().getLatitudeE6());
		assertEquals(1, map.getOverlays().size());
		SessionManager.setUserLocation(new LocationObject(39.8, 116.3));
		activity.findViewById(R.id.headerRight).performClick();
		assertTrue(Shadows.shadowOf(activity).getNextStartedActivity().getDataString().contains("daddr=39.95,116.45"));

		// the data's cinema with no coordinates, whose address only it has, opened from its detail
		Cinema cinema = CinemaService.qryFilmCinema("F3").get(2);
		assertEquals("新港影城", cinema.getName());
		CinemaDetailActivity detail = Robolectric.buildActivity(CinemaDetailActivity.class, new Intent().putExtra("cinema", cinema)).setup().get();
		detail.findViewById(R.id.cinemaDetailMap).performClick();
		// The map is opened from the intent that the detail screen started, so the cinema arrives
		// exactly as that screen passes it.
		CinemaMapActivity fallback = Robolectric.buildActivity(CinemaMapActivity.class, Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
		final MapView unknown = (MapView) fallback.findViewById(R.id.cinemaMapView);
		TestServer.waitFor(() -> unknown.getMapCenter() != null);
		assertEquals("无法定位该影院的位置！", ShadowToast.getTextOfLatestToast());
		// With no position for the cinema, the map still gets a center, and no marker is added.
		assertEquals(39945000, unknown.getMapCenter().getLatitudeE6());
		assertEquals(0, unknown.getOverlays().size());
		MapPoi poi = new MapPoi();
		poi.strText = "海滨公园";
		poi.geoPt = new GeoPoint(39910000, 116410000);
		unknown.clickPoi(poi);
		assertEquals(39910000, unknown.getMapCenter().getLatitudeE6());
		fallback.findViewById(R.id.headerRight).performClick();
		// The user location set earlier is still present here, so this toast comes from the
		// cinema's unknown position.
		assertEquals("暂无位置信息，无法进行线路查询！", ShadowToast.getTextOfLatestToast());
	}
}
