/*
 * Shows each FilmTop in the platform one-line row as the rank followed by the film name.
 */
package com.quanonix.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanonix.ticket.model.FilmTop;

import java.util.List;

/**
 * 类说明：影片排行：名次与影片名称
 */
public class TheatreFilmTopAdapter extends ArrayAdapter<FilmTop> {
	public TheatreFilmTopAdapter(Context context, List<FilmTop> filmTopList) {
		super(context, android.R.layout.simple_list_item_1, filmTopList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of simple_list_item_1 is a TextView, so the cast holds and the text can be set
		// directly.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getRank() + "  " + getItem(position).getFilmName());
		return view;
	}
}
