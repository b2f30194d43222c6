/*
 * Hosts three tabbed lists in one container. Each list fragment is tagged with its button's id,
 * added on the first visit and then only shown or hidden, and the current tab survives recreation
 * through the saved state. In onCreate it also stores the device's last known location and starts
 * a background load of the app config, both into SessionManager. The favourite-cinema entry first
 * sends the user through login when nobody is logged in.
 */
package com.quanonix.ticket.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.quanonix.ticket.SessionManager;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.fragment.FilmListFragment;
import com.quanonix.ticket.fragment.TheatreElecJournaListlFragment;
import com.quanonix.ticket.fragment.TheatreFilmTopListFragment;
import com.quanonix.ticket.model.AppConfig;
import com.quanonix.ticket.model.LocationObject;
import com.quanonix.ticket.service.OtherService;
import com.quanonix.ticket.util.AsyncTaskEx;

/**
 * 类说明：首页：电子期刊、影片排行与影片三个标签（各标签的列表只添加一次，之后只显示或隐藏），影片浏览模式与常去影院入口；
 * 启动时加载应用设定并读取设备最近的位置
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Ties the login result in onActivityResult back to the favourite-cinema click.
	 */
	private static final int REQUEST_CODE_FOR_LOGIN = 1000;
	private static final String CURRENT_TAB = "currentTab";
	private Button journalTab, rankTab, filmTab, filmMode, favoriateCinema, currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		journalTab = (Button) findViewById(R.id.mainJournalTab);
		rankTab = (Button) findViewById(R.id.mainRankTab);
		filmTab = (Button) findViewById(R.id.mainFilmTab);
		filmMode = (Button) findViewById(R.id.mainFilmMode);
		favoriateCinema = (Button) findViewById(R.id.mainFavoriateCinema);
		journalTab.setOnClickListener(this);
		rankTab.setOnClickListener(this);
		filmTab.setOnClickListener(this);
		filmMode.setOnClickListener(this);
		favoriateCinema.setOnClickListener(this);
		// The saved value is a button's view id, so findViewById turns it back into the tab that
		// was current.
		showTab(savedInstanceState == null ? journalTab : (Button) findViewById(savedInstanceState.getInt(CURRENT_TAB)));
		readUserLocation();
		loadAppConfig();
	}

	private void showTab(Button tab) {
		currentTab = tab;
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (Button each : new Button[] { journalTab, rankTab, filmTab }) {
			each.setSelected(each == tab);
			// Fragments are looked up by the tab button's id as a string, the same tag used when
			// adding them.
			Fragment fragment = manager.findFragmentByTag(String.valueOf(each.getId()));
			if (each == tab && fragment == null) {
				transaction.add(R.id.mainContent, tab == journalTab ? new TheatreElecJournaListlFragment()
						: tab == rankTab ? new TheatreFilmTopListFragment() : new FilmListFragment(), String.valueOf(tab.getId()));
			} else if (each == tab) {
				transaction.show(fragment);
			} else if (fragment != null) {
				transaction.hide(fragment);
			}
		}
		transaction.commit();
		// commit only schedules the transaction. Running it now means a fragment added here is
		// found by tag on the next tab switch and is not added a second time.
		manager.executePendingTransactions();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// currentTab is set by showTab in onCreate, so it is non-null by the time the state is
		// saved.
		outState.putInt(CURRENT_TAB, currentTab.getId());
	}

	/**
	 * 设备最近的位置（GPS优先），没有时不设定
	 */
	private void readUserLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only cached fixes are read and no updates are requested. GPS is tried first, then
			// the network provider.
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				SessionManager.setUserLocation(new LocationObject(location.getLatitude(), location.getLongitude()));
			}
		} catch (SecurityException e) {
			// 未获得定位权限
		}
	}

	private void loadAppConfig() {
		new AsyncTaskEx<Void, Void, AppConfig>(this, false) {
			@Override
			protected AppConfig doInBackground(Void... params) throws Exception {
				return OtherService.qryAppConfig();
			}

			@Override
			protected void onPostExecute(AppConfig result) {
				// Until this runs, SessionManager.appConfig is null for every screen.
				SessionManager.appConfig = result;
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v == journalTab || v == rankTab || v == filmTab) {
			showTab((Button) v);
		} else if (v == filmMode) {
			startActivity(new Intent(this, FilmModeActivity.class));
		} else if (v == favoriateCinema) {
			// With no login user, the favourite-cinema screen opens only after UserLoginActivity
			// returns RESULT_OK.
			if (SessionManager.getLoginUser() == null) {
				startActivityForResult(new Intent(this, UserLoginActivity.class), REQUEST_CODE_FOR_LOGIN);
			} else {
				startActivity(new Intent(this, FavoriateCinemaActivity.class));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_FOR_LOGIN && resultCode == RESULT_OK) {
			startActivity(new Intent(this, FavoriateCinemaActivity.class));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
