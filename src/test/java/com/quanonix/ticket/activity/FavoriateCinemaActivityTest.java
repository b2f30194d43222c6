/*
 * Checks the list of cinemas where the logged-in user has bought tickets. It covers an empty
 * history, a failed first load recovered by the refresh button, opening a listed cinema, a cinema
 * that no longer sells online, and the list opened in the middle of a purchase. Purchases are made
 * through the service calls before refreshing, so the list has content.
 */
package com.quanonix.ticket.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quanonix.ticket.SessionManager;
import com.quanonix.ticket.TestServer;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.model.Cinema;
import com.quanonix.ticket.service.CinemaService;
import com.quanonix.ticket.service.UserService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoriateCinemaActivityTest {
	@Rule
	public TestServer server = new TestServer();

	private static void buy(String cinemaId, String linkId, String hallId, String showSeqNo) throws Exception {
		// One seat is locked and then paid with the same showSeqNo value, which leaves a completed
		// purchase for the buyer account.
		CinemaService.phoneLockSeat("buyer", showSeqNo, 1, cinemaId, linkId, hallId, "A", "", showSeqNo, "", "", "2:2");
		CinemaService.phonePayOrder("buyer", showSeqNo);
	}

	private static FavoriateCinemaActivity open(boolean isBuy) {
		return Robolectric.buildActivity(FavoriateCinemaActivity.class, new Intent().putExtra("isBuy", isBuy)).setup().get();
	}

	@Test
	public void cinemasWhereTheUserBoughtAreListedAndOpen() throws Exception {
		SessionManager.setLoginUser(UserService.login("guest", "123456"));
		final FavoriateCinemaActivity empty = open(false);
		// The refresh button appearing is the sign that loading has finished with nothing to show.
		TestServer.waitFor(() -> empty.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
		assertEquals("你暂未在任何影院购票！", ShadowToast.getTextOfLatestToast());

		SessionManager.setLoginUser(UserService.login("buyer", "123456"));
		// Stopping the server makes this screen's first load fail, so any content it later shows
		// can only come from the refresh tap.
		server.server.stop();
		final FavoriateCinemaActivity activity = open(false);
		final ListView list = (ListView) activity.findViewById(R.id.afc_listview);
		TestServer.waitFor(() -> activity.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
		server.start();
		buy("1", "101", "1", "1003");
		buy("2", "102", "1", "1006");
		buy("4", "104", "1", "1009");
		activity.findViewById(R.id.refresh).performClick();
		TestServer.waitFor(() -> list.getCount() == 3);
		assertEquals("海岸国际影城", ((Cinema) list.getItemAtPosition(1)).getName());

		// The third listed cinema is expected to be closed to online sales, which the screen
		// reports after a background call.
		list.performItemClick(null, 2, 2);
		TestServer.waitFor(() -> "该影院暂停网上售票, 请重新选择！".equals(ShadowToast.getTextOfLatestToast()));
		list.performItemClick(null, 1, 1);
		TestServer.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectFilmShowActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("滨海", next.getStringExtra("local"));
		assertEquals("102", ((Cinema) next.getSerializableExtra("cinema")).getLinkId());

		// When opened with isBuy true, tapping a cinema only warns that a purchase is already
		// under way.
		final FavoriateCinemaActivity buying = open(true);
		final ListView buyingList = (ListView) buying.findViewById(R.id.afc_listview);
		TestServer.waitFor(() -> buyingList.getCount() == 3);
		buyingList.performItemClick(null, 0, 0);
		assertEquals("您当前正在购票流程中...", ShadowToast.getTextOfLatestToast());
	}
}
