/*
 * Robolectric test of the film ranking list, hosted through the journal test's host() and run
 * against the TestServer rule. It checks a failed first load and its retry, the first page of
 * ranks with its load-more footer, the next page, pull-to-refresh, and a failed load-more retried
 * after a pause. Item counts include one leading non-rank row, which is why rank 1 sits at
 * position 1.
 */
package com.quanonix.ticket.fragment;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quanonix.ticket.TestServer;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.model.FilmTop;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TheatreFilmTopListFragmentTest {
	@Rule
	public TestServer server = new TestServer();

	@Test
	public void ranksLoadInOrderRefreshAndRetry() throws Exception {
		// The server is down when the fragment loads, so the failure layout appears and is clicked
		// to retry once the server is back.
		server.server.stop();
		ActivityController<FragmentActivity> host = TheatreElecJournaListlFragmentTest.host(new TheatreFilmTopListFragment());
		final FragmentActivity activity = host.get();
		TestServer.waitFor(() -> activity.findViewById(R.id.loadingFailLayout).getVisibility() == View.VISIBLE);
		server.start();
		activity.findViewById(R.id.loadingFailLayout).performClick();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// 22 rows are one leading row, 20 ranks and the load-more footer.
		TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("1", ((FilmTop) list.getItemAtPosition(1)).getRank());
		assertEquals("滨海往事", ((FilmTop) list.getItemAtPosition(1)).getFilmName());
		assertEquals("20", ((FilmTop) list.getItemAtPosition(20)).getRank());
		more(list);
		// The second page adds ranks 21 to 26; 27 rows with no footer means the list is complete.
		TestServer.waitFor(() -> list.getAdapter().getCount() == 27);
		assertEquals(0, list.getFooterViewsCount());

		// a refresh lists the first page again, with the footer back
		final ListAdapter first = list.getAdapter();
		// A down at y = 10 and an up at y = 300 pull the list itself to refresh it.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 300, 0));
		TestServer.waitFor(() -> list.getAdapter() != first);
		// The refresh replaces the adapter and lists only the first page, footer included.
		assertEquals(22, list.getAdapter().getCount());

		// a failed load-more can be retried, and after a pause the next page follows the listed ranks
		server.server.stop();
		// Clearing toasts lets the wait match only the failure from this load-more.
		ShadowToast.reset();
		more(list);
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("加载失败"));
		server.start();
		// After the pause and resume, load-more still continues from rank 21, so 26 lands at
		// position 26.
		host.pause().resume();
		more(list);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 27);
		assertEquals("26", ((FilmTop) list.getItemAtPosition(26)).getRank());
	}

	/**
	 * The last adapter position is the footer, so a click on the view built for it asks for the
	 * next page.
	 */
	private static void more(ListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}
}
