/* Stand-in for the sliding menu library (not served): a small replacement with the called members only. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.view.View;
import android.view.ViewGroup;

/** The menu behind the content: shown over the content from the side, or hidden. */
public class SlidingMenu {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	private final View menu;
	private int mode = LEFT;

	public SlidingMenu(View menu) {
		this.menu = menu;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The width of the content left in sight while the menu shows. */
	public void setBehindOffset(int offset) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) menu.getLayoutParams();
		params.leftMargin = mode == RIGHT ? offset : 0;
		params.rightMargin = mode == RIGHT ? 0 : offset;
		menu.setLayoutParams(params);
	}

	public void setShadowWidth(int width) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void showMenu() {
		menu.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		menu.setVisibility(View.GONE);
	}
}
