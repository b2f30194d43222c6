/*
 * Robolectric tests of the journal grid fragment, hosted in a bare FragmentActivity and run
 * against the TestServer rule. The first test stops and starts the server to drive a failed first
 * load and its retry, failed and successful pull-to-refresh, and load-more before and after a
 * pause. The second test downloads one journal's PDF by clicking its cell to start, pause, resume
 * and then open it. host() is public and static because the film ranking test reuses it.
 */
package com.quanonix.ticket.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.quanonix.ticket.TestServer;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.downloader.DownloadManager;
import com.quanonix.ticket.model.Magazine;
import com.quanonix.ticket.widget.PullToRefreshGridView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TheatreElecJournaListlFragmentTest {
	@Rule
	public TestServer server = new TestServer();

	/** Adds the fragment to a plain support FragmentActivity, as the start adds it. */
	public static ActivityController<FragmentActivity> host(Fragment fragment) {
		// setup() creates and resumes the host; executePendingTransactions then attaches the
		// fragment right away, so its views can be found when this returns.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.get().getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	private static GridView grid(FragmentActivity activity) {
		// The grid is the view inside the pull-to-refresh wrapper, which holds the adapter.
		return ((PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	@Test
	public void journalsLoadPullToRefreshAndRetry() throws Exception {
		// Stopping the server before the fragment is added makes the first load fail and show the
		// failure layout.
		server.server.stop();
		ActivityController<FragmentActivity> host = host(new TheatreElecJournaListlFragment());
		final FragmentActivity activity = host.get();
		TestServer.waitFor(() -> activity.findViewById(R.id.loadingFailLayout).getVisibility() == View.VISIBLE);
		server.start();
		// Clicking the failure layout retries; the first page holds 20 journals, and the load-more
		// view stays visible because more remain.
		activity.findViewById(R.id.loadingFailLayout).performClick();
		final GridView grid = grid(activity);
		TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);
		assertEquals("滨海影讯 第1期", ((Magazine) grid.getAdapter().getItem(0)).getTitle());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.load_more_view).getVisibility());

		// a pull and a load-more with the server down fail, the header hides and the load-more text is back
		final ListAdapter first = grid.getAdapter();
		// The wrapper takes the pull gesture, and its first child is the header whose visibility
		// is checked below.
		ViewGroup pull = (ViewGroup) activity.findViewById(R.id.pull_refresh_grid);
		final View more = activity.findViewById(R.id.load_more_tv);
		server.server.stop();
		// Clearing earlier toasts means the wait matches only the failure toast caused by this
		// pull.
		ShadowToast.reset();
		pull(pull);
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("加载失败"));
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
		more.performClick();
		TestServer.waitFor(() -> more.getVisibility() == View.VISIBLE);
		server.start();
		pull(pull);
		// A successful refresh puts in a new adapter, so the wait compares identity with the old
		// one and then checks that the page again holds 20.
		TestServer.waitFor(() -> grid.getAdapter() != first);
		assertEquals(20, grid.getAdapter().getCount());

		// after the refresh and a pause, the next page follows the listed journals
		host.pause().resume();
		// The next page starts at 21 and holds 6 journals, making 26; as the last page, it hides
		// the load-more view.
		more.performClick();
		TestServer.waitFor(() -> grid.getAdapter().getCount() == 26);
		assertEquals("滨海影讯 第21期", ((Magazine) grid.getAdapter().getItem(20)).getTitle());
		assertEquals(View.GONE, activity.findViewById(R.id.load_more_view).getVisibility());
	}

	/**
	 * A down at y = 10 and an up at y = 300 with the same timestamp and no move events in between
	 * make a 290-pixel pull.
	 */
	private static void pull(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	@Test
	public void downloadPausesResumesAndOpens() throws Exception {
		final FragmentActivity activity = host(new TheatreElecJournaListlFragment()).get();
		final GridView grid = grid(activity);
		// Any adapter is enough here because the test only needs the cell at position 1.
		TestServer.waitFor(() -> grid.getAdapter() != null);
		// The adapter builds a cell for position 1 outside the grid; the clicks go through this
		// cell, and its status icon is read back.
		View cell = grid.getAdapter().getView(1, null, grid);
		ImageView icon = (ImageView) cell.findViewById(R.id.downloadStatus);
		// The download is saved in external storage under the journal's title, "滨海影讯 第2期".
		final File file = new File(Environment.getExternalStorageDirectory(), "FINIXX/download/滨海影讯 第2期.pdf");
		byte[] expected = Files.readAllBytes(new File("stubs/data/files/journal.pdf").toPath());

		// The first click starts the download; after the click the icon is bt_download_start.
		grid.performItemClick(cell, 1, 1);
		assertEquals(R.drawable.bt_download_start, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
		TestServer.waitFor(() -> file.length() > 0);
		// After some bytes are written, a second click pauses and the icon becomes
		// bt_download_pause.
		grid.performItemClick(cell, 1, 1);
		assertEquals(R.drawable.bt_download_pause, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
		// After 300 ms the file is still shorter than the source, so writing stopped before the
		// end.
		Thread.sleep(300);
		long part = file.length();
		assertTrue(part > 0 && part < expected.length);

		// A third click resumes; the wait ends when DownloadManager reports id "2" as downloaded,
		// and the file then matches the source byte for byte.
		grid.performItemClick(cell, 1, 1);
		TestServer.waitFor(() -> DownloadManager.getInstance().getDownloadStatus("2")
				== DownloadManager.DownloadStatusEnum.downloaded.getValue());
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
		// the grid's own cell shows the end within one refresh period
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.downloadStatus).getVisibility());
		// Clicking a finished journal opens it with an ACTION_VIEW intent typed as PDF.
		grid.performItemClick(cell, 1, 1);
		Intent open = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
	}
}
