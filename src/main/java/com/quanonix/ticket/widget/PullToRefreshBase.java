/*
 * A vertical LinearLayout that holds a hidden refresh header above a child view. The subclass
 * supplies that child and decides when it is scrolled to its top. Touch events are inspected on
 * their way down: a press records where it started and whether a pull may begin, and a release
 * more than PULL_DISTANCE pixels lower shows the header and calls onRefresh.
 */
package com.quanonix.ticket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 类说明：下拉刷新：内容在顶部时向下拉过一段距离并松开，显示刷新提示并调用onRefresh，
 * 直到onRefreshComplete；再次下拉重新刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final int PULL_DISTANCE = 100;
	private final TextView header;
	private final T refreshableView;
	private OnRefreshListener listener;
	private float downY;
	private boolean pulling;

	public interface OnRefreshListener {
		void onRefresh();

		void onLoading();
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setText("正在刷新...");
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header);
		// This runs inside the base constructor, before the subclass's own fields are assigned, so
		// overrides should build the view from their arguments only.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否在顶部 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		header.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = isReadyForPull();
		} else if (event.getAction() == MotionEvent.ACTION_UP && pulling && listener != null
				&& event.getY() - downY > PULL_DISTANCE) {
			header.setVisibility(VISIBLE);
			listener.onRefresh();
		}
		return super.dispatchTouchEvent(event);
	}
}
