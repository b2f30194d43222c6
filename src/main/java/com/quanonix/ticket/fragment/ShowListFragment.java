/*
 * Builds a single-choice list with one row per show of the passed cinema, each row being the
 * show's date, time and hall name. A click hands the chosen Show back to the hosting
 * SelectSeatActivity. Both the "cinemaObject" and "currentShow" arguments must be set before the
 * fragment's activity is created.
 */
package com.quanonix.ticket.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanonix.ticket.activity.SelectSeatActivity;
import com.quanonix.ticket.model.Cinema;
import com.quanonix.ticket.model.Show;
import com.quanonix.ticket.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：选座页侧边栏，列出影院的场次（参数cinemaObject），标出当前场次（参数currentShow），点击切换场次
 */
public class ShowListFragment extends ListFragment {
	private List<Show> listShow;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listShow = ((Cinema) getArguments().getSerializable("cinemaObject")).getListShow();
		Show currentShow = (Show) getArguments().getSerializable("currentShow");
		List<String> items = new ArrayList<String>();
		for (Show show : listShow) {
			items.add(AndroidUtil.getShowDateTime(show) + "  " + show.getHallName());
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, items));
		// Choice mode must be single for setItemChecked below to mark any row.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Rows are matched on showSeqNo, not object equality; in single-choice mode a later match
		// replaces an earlier one, so the last matching row stays checked.
		for (int i = 0; i < listShow.size(); i++) {
			if (listShow.get(i).getShowSeqNo().equals(currentShow.getShowSeqNo())) {
				getListView().setItemChecked(i, true);
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((SelectSeatActivity) getActivity()).switchContent(listShow.get(position));
	}
}
