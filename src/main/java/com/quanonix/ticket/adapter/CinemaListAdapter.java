/*
 * Binds each Cinema to the platform's two-line list row, with the name on the first line and the
 * address on the second.
 */
package com.quanonix.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanonix.ticket.model.Cinema;

import java.util.List;

/**
 * 类说明：影院列表：影院名称与地址
 */
public class CinemaListAdapter extends ArrayAdapter<Cinema> {
	public CinemaListAdapter(Context context, List<Cinema> listCinema) {
		// Passing text1 lets ArrayAdapter find the row's text view; getView then replaces the
		// toString text it puts there.
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, listCinema);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
		((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getAddress());
		return view;
	}
}
