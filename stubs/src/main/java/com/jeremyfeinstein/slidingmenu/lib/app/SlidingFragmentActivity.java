/* Stand-in for the sliding menu library (not served): a small replacement with the called members only. */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/** A FragmentActivity whose behind view lies over its content, hidden until showMenu. */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	public void setBehindContentView(int layoutResID) {
		View menu = getLayoutInflater().inflate(layoutResID, null);
		menu.setVisibility(View.GONE);
		addContentView(menu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		slidingMenu = new SlidingMenu(menu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}
}
