/*
 * Follows a film from the main screen's film tab into its detail screen, then on to sharing,
 * choosing a cinema, a cached reopen with the server down, and the type 2 return path. The detail
 * loads in the background, so each opening waits for the director text before checking anything.
 */
package com.quanonix.ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanonix.ticket.TestServer;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.model.Film;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FilmDetailActivityTest {
	@Rule
	public TestServer server = new TestServer();

	private FilmDetailActivity open(Intent intent) throws Exception {
		final FilmDetailActivity activity = Robolectric.buildActivity(FilmDetailActivity.class, intent).setup().get();
		TestServer.waitFor(() -> text(activity, R.id.filmDetailDirector).length() > 0);
		return activity;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsFromServerThenCacheAndLeadsToCinemas() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mainFilmTab).performClick();
		final ListView films = (ListView) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.mainFilmTab))
				.getView().findViewById(android.R.id.list);
		TestServer.waitFor(() -> films.getAdapter() != null);
		films.performItemClick(null, 0, 0);
		Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
		// The list tags this launch with type 1; the later openings use no type and type 2.
		assertEquals(1, detail.getIntExtra("type", 0));
		FilmDetailActivity activity = open(detail);
		assertEquals("滨海往事", text(activity, R.id.headerName));
		assertEquals("王青、陈晓", text(activity, R.id.filmDetailPlayer));
		assertEquals("112分钟", text(activity, R.id.filmDetailLength));
		assertEquals("2026-12-01", text(activity, R.id.filmDateIn));

		activity.findViewById(R.id.headerRight).performClick();
		// Sharing goes through a popup whose send button starts a chooser around a plain text
		// intent.
		Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shareSend).performClick();
		Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the film name followed by a link on the test server.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("滨海往事 http://127.0.0.1:8686/files/"));

		activity.findViewById(R.id.filmDetailBuy).performClick();
		Intent cinemas = Shadows.shadowOf(activity).getNextStartedActivity();
		final SelectCinemaShowActivtiy select = Robolectric.buildActivity(SelectCinemaShowActivtiy.class, cinemas).setup().get();
		final ListView list = (ListView) select.findViewById(R.id.afc_listview);
		// The cinema list for the film loads in the background and is expected to hold three
		// entries.
		TestServer.waitFor(() -> list.getCount() == 3);
		list.performItemClick(null, 0, 0);
		TestServer.waitFor(() -> Shadows.shadowOf(select).peekNextStartedActivity() != null);
		assertEquals("滨海影城", ((com.quanonix.ticket.model.Cinema) Shadows.shadowOf(select).getNextStartedActivity()
				.getSerializableExtra("cinema")).getName());

		// With the server stopped, the reopened detail can only fill its fields from what the
		// first visit stored.
		server.server.stop();
		Film film = (Film) detail.getSerializableExtra("film");
		FilmDetailActivity cached = open(new Intent().putExtra("film", film));
		assertEquals("林海", text(cached, R.id.filmDetailDirector));
		// Without a type extra, the buy section is hidden.
		assertEquals(View.GONE, cached.findViewById(R.id.filmDetailBuyLay).getVisibility());
		server.start();

		FilmDetailActivity back = open(new Intent().putExtra("film", film).putExtra("type", 2));
		back.findViewById(R.id.filmDetailBuy).performClick();
		// With type 2, the buy button finishes this screen.
		assertTrue(back.isFinishing());
	}
}
