/*
 * Binds each Show to a two-line row. The first line is the show time, and the second is the hall
 * name with the first price section's price.
 */
package com.quanonix.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanonix.ticket.model.Show;

import java.util.List;

/**
 * 类说明：场次列表：放映时间、影厅与价格
 */
public class SelectFilmShowListAdapter extends ArrayAdapter<Show> {
	public SelectFilmShowListAdapter(Context context, List<Show> listShow) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, listShow);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Show show = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(show.getTime());
		((TextView) view.findViewById(android.R.id.text2)).setText(show.getHallName() + "  ¥"
				+ show.getPrice().getListSection().get(0).getPrice());
		return view;
	}
}
