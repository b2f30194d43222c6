/*
 * Loads films in the background once the host activity exists and lists their names in a simple
 * list. The Film objects are kept in listFilm in the same order as the adapter rows, which is what
 * lets onListItemClick map a row position straight to its Film.
 */
package com.quanonix.ticket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanonix.ticket.activity.FilmDetailActivity;
import com.quanonix.ticket.model.Film;
import com.quanonix.ticket.persistence.SharedPreferencesService;
import com.quanonix.ticket.service.FilmService;
import com.quanonix.ticket.util.AsyncTaskEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：首页的影片标签：所在城市（未设定时所有城市）影院正在上映的影片，点击进入影片详情购票
 */
public class FilmListFragment extends ListFragment {
	private List<Film> listFilm;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new AsyncTaskEx<Void, Void, List<Film>>(getActivity(), true) {
			@Override
			protected List<Film> doInBackground(Void... params) throws Exception {
				// Keys and values pair by position across the ";"-separated parts; the third value
				// is the city saved by SharedPreferencesService, which is "" when none is saved.
				return FilmService.qrySearchUniqueFilm("S;C;L", "N;;" + SharedPreferencesService.getLocal(context));
			}

			@Override
			protected void onPostExecute(List<Film> result) {
				listFilm = result;
				List<String> items = new ArrayList<String>();
				for (Film film : result) {
					items.add(film.getName());
				}
				setListAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
			}
		}.execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), FilmDetailActivity.class);
		// Film is Serializable, so the whole object travels in the intent extra.
		intent.putExtra("film", listFilm.get(position));
		intent.putExtra("type", 1);
		startActivity(intent);
	}
}
