/*
 * A ListView whose header row reacts to pull-down gestures and whose footer row asks the listener
 * for more items. dispatchTouchEvent watches each touch before the list scrolls. The footer click
 * and the idle scroll state both go through loadMore, which the loadingMore flag blocks until
 * onLoadMoreComplete.
 */
package com.quanonix.ticket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 类说明：带下拉刷新头与加载更多尾的列表。在顶部下拉并松开时调用onRefresh；
 * 滚动到底或点击尾部时调用onLoadMore，直到onLoadMoreComplete
 */
public class ListViewEx extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Pixels of downward travel between press and release: pressing at y=50 and releasing at y=180
	 * (130) refreshes, while releasing at y=140 (90) does not.
	 */
	private static final int PULL_DISTANCE = 100;
	private final TextView header, footer;
	private OnRefreshListener listener;
	private float downY;
	private boolean pulling, loadingMore;

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = newItem(context, "下拉刷新");
		addHeaderView(header, null, false);
		footer = newItem(context, "加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	private static TextView newItem(Context context, String text) {
		TextView item = new TextView(context);
		item.setText(text);
		item.setGravity(Gravity.CENTER);
		item.setPadding(0, 24, 0, 24);
		return item;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		header.setText("下拉刷新");
	}

	/**
	 * noMore为true时没有更多数据，移除尾部；为false时尾部放回
	 */
	public void onLoadMoreComplete(boolean noMore) {
		loadingMore = false;
		if (noMore) {
			removeFooterView();
		} else {
			footer.setText("加载更多");
			// The count check keeps the footer from being added twice when it was never removed.
			if (getFooterViewsCount() == 0) {
				addFooterView(footer, null, false);
			}
		}
	}

	public void removeFooterView() {
		removeFooterView(footer);
	}

	private void loadMore() {
		// Because the footer must be present, nothing loads once noMore has removed it.
		if (!loadingMore && listener != null && getFooterViewsCount() > 0) {
			loadingMore = true;
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires only when the footer row itself
		// is on screen as scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			// A pull counts only if it starts while the header row is at the first visible
			// position.
			pulling = getFirstVisiblePosition() == 0;
		} else if (event.getAction() == MotionEvent.ACTION_UP && pulling && listener != null
				&& event.getY() - downY > PULL_DISTANCE) {
			header.setText("正在刷新...");
			listener.onRefresh();
		}
		// The event always reaches the list, so pulling still scrolls it.
		return super.dispatchTouchEvent(event);
	}
}
