/*
 * Loads the cinemas that show the film passed as "film" and lists them. The refresh button stays
 * hidden while loading and shows again when the load fails or finds nothing. Tapping a cinema
 * loads that cinema's config through Global, and the show selection screen opens only when the
 * config result is "0".
 */
package com.quanonix.ticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quanonix.ticket.adapter.CinemaListAdapter;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.common.Global;
import com.quanonix.ticket.listener.ServiceCallback;
import com.quanonix.ticket.model.Cinema;
import com.quanonix.ticket.model.CinemaConfig;
import com.quanonix.ticket.model.Film;
import com.quanonix.ticket.service.CinemaService;
import com.quanonix.ticket.util.AndroidUtil;
import com.quanonix.ticket.util.AsyncTaskEx;

import java.util.List;

/**
 * 类说明：放映该影片（"film"）的影院列表，点击影院加载其设定后进入场次选择
 */
public class SelectCinemaShowActivtiy extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button back;
	private View refresh;
	private ListView listView;
	private Film film;
	private List<Cinema> listCinema;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the favourite-cinema layout, which supplies the headerBack, refresh and
		// afc_listview ids used below.
		setContentView(R.layout.activity_favoriate_cinema);
		// The caller must pass a Film under "film"; its name becomes the header and its id drives
		// the query.
		film = (Film) getIntent().getSerializableExtra("film");
		((TextView) findViewById(R.id.headerName)).setText(film.getName());
		back = (Button) findViewById(R.id.headerBack);
		refresh = findViewById(R.id.refresh);
		listView = (ListView) findViewById(R.id.afc_listview);
		back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		initData();
	}

	/**
	 * Called from onCreate and from the refresh button, so each call starts a fresh query.
	 */
	private void initData() {
		new AsyncTaskEx<Void, Void, List<Cinema>>(this, true) {
			@Override
			protected void onPreExecute() {
				AndroidUtil.ShowLoadingDialog(SelectCinemaShowActivtiy.this, "正在加载数据...", false);
				refresh.setVisibility(View.GONE);
			}

			@Override
			protected List<Cinema> doInBackground(Void... params) throws Exception {
				return CinemaService.qryFilmCinema(film.getId());
			}

			@Override
			protected void onCancelled(Exception e) {
				AndroidUtil.cancellLoadingDialog();
				refresh.setVisibility(View.VISIBLE);
				super.onCancelled(e);
			}

			@Override
			protected void onPostExecute(List<Cinema> result) {
				AndroidUtil.cancellLoadingDialog();
				// On an empty result, listCinema and the adapter keep whatever an earlier load
				// set, which is null on the first load.
				if (AndroidUtil.isEmpty(result)) {
					refresh.setVisibility(View.VISIBLE);
					AndroidUtil.showToast(SelectCinemaShowActivtiy.this, "暂无影院放映该影片");
					return;
				}
				// onItemClick indexes this list by row position, so it must be the same list the
				// adapter shows.
				listCinema = result;
				listView.setAdapter(new CinemaListAdapter(SelectCinemaShowActivtiy.this, result));
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == refresh) {
			initData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Cinema cinema = listCinema.get(position);
		Global.sharedGlobal(this).loadCinemaConfig(cinema, new ServiceCallback() {
			@Override
			public void onPrevious() {
				AndroidUtil.ShowLoadingDialog(SelectCinemaShowActivtiy.this, "正在加载数据...", false);
			}

			@Override
			public void onComplete(Object result) {
				AndroidUtil.cancellLoadingDialog();
				CinemaConfig cc = (CinemaConfig) result;
				// A result of "0" means success, the same code the login and payment replies use.
				if (cc != null && "0".equals(cc.getResult())) {
					Intent intent = new Intent(SelectCinemaShowActivtiy.this, SelectFilmShowActivity.class);
					intent.putExtra("cinema", cinema);
					startActivity(intent);
				} else {
					// A null config becomes "未知错误", and the toast asks the user to pick again.
					AndroidUtil.showToast(SelectCinemaShowActivtiy.this, (cc == null ? "未知错误" : cc.getMessage()) + ", 请重新选择！");
				}
			}

			@Override
			public void onCancelled(Exception e) {
				AndroidUtil.cancellLoadingDialog();
				AndroidUtil.showToast(SelectCinemaShowActivtiy.this, "获取影院设定失败,请重新选择！");
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("com.quanonix.ticket.activity.SelectCinemaShowActivtiy");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.quanonix.ticket.activity.SelectCinemaShowActivtiy");
		MobclickAgent.onPause(this);
	}
}
