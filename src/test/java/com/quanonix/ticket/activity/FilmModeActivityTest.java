/*
 * Checks that the film display mode picked on its screen is kept. The first instance is fully
 * destroyed before a second one is built, and the second must show the picked mode's button
 * enabled and the others disabled.
 */
package com.quanonix.ticket.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.quanonix.ticket.coastalcity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FilmModeActivityTest {

	@Test
	public void tappedModeIsSavedAndShownAgain() {
		ActivityController<FilmModeActivity> first = Robolectric.buildActivity(FilmModeActivity.class).setup();
		FilmModeActivity activity = first.get();
		// On a first start, the automatic mode's button is the enabled one.
		assertTrue(activity.findViewById(R.id.autoshow_button).isEnabled());
		activity.findViewById(R.id.blockshow).performClick();
		activity.findViewById(R.id.headerBack).performClick();
		assertTrue(activity.isFinishing());
		// Destroying the controller keeps the second instance from seeing the first one's
		// in-memory views.
		first.pause().stop().destroy();

		FilmModeActivity again = Robolectric.buildActivity(FilmModeActivity.class).setup().get();
		assertFalse(((Button) again.findViewById(R.id.autoshow_button)).isEnabled());
		assertTrue(((Button) again.findViewById(R.id.blockshow_button)).isEnabled());
		assertFalse(((Button) again.findViewById(R.id.viewPageshow_button)).isEnabled());
	}
}
