/*
 * Shows the name and address of the Cinema passed in the intent. The back button closes the screen
 * and the map button opens CinemaMapActivity with the same cinema. It reports page start and end
 * to Umeng analytics as the screen resumes and pauses.
 */
package com.quanonix.ticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.model.Cinema;

/**
 * 类说明：影院详情：名称、地址，可查看影院地图
 */
public class CinemaDetailActivity extends BaseActivity implements View.OnClickListener {
	private Button back, map;
	private Cinema cinema;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinema_detail);
		// The caller must put a Cinema under the key "cinema"; without it the getName call below
		// fails on null.
		cinema = (Cinema) getIntent().getSerializableExtra("cinema");
		((TextView) findViewById(R.id.headerName)).setText("影院详情");
		((TextView) findViewById(R.id.cinemaDetailName)).setText(cinema.getName());
		((TextView) findViewById(R.id.cinemaDetailAddress)).setText(cinema.getAddress());
		back = (Button) findViewById(R.id.headerBack);
		map = (Button) findViewById(R.id.cinemaDetailMap);
		back.setOnClickListener(this);
		map.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == map) {
			Intent intent = new Intent(this, CinemaMapActivity.class);
			// CinemaMapActivity reads the cinema under the key "CinemaSimple", not "cinema".
			intent.putExtra("CinemaSimple", cinema);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each onPageStart here is matched by the onPageEnd with the same name in onPause, so the
		// page time is measured between the two.
		MobclickAgent.onPageStart("com.quanonix.ticket.activity.CinemaDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.quanonix.ticket.activity.CinemaDetailActivity");
		MobclickAgent.onPause(this);
	}
}
