/*
 * Lets the user pick how the film list is browsed: automatic, tiled or swipe mode. The chosen mode
 * is stored through SharedPreferencesService and read back in onResume. showSelectMode marks the
 * current choice by enabling only that mode's button. Taps land on the row layouts, not on the
 * buttons, which have no listeners and serve only as indicators.
 */
package com.quanonix.ticket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.persistence.SharedPreferencesService;

/**
 * 
 * 类说明：电影浏览模式
 * 
 */

public class FilmModeActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The stored values are not in display order: auto is 0, swipe is 1 and tiled is 2; changing
	 * them would make modes already saved read as a different mode.
	 */
	private final int AUTO_MODE = 0;// 自动模式
	private final int BLOCK_MODE = 2;// 平铺模式

	private final int VIEWPAGE_MODE = 1;// 滑动模式
	private RelativeLayout autoshow, blockshow, viewPageshow;
	private Button back, autoshow_button, blockshow_button, viewPageshow_button;
	private TextView headerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_filmmode);
		initView();
	}

	/**
	 * 初始化View及点击监听
	 */
	private void initView() {
		autoshow = (RelativeLayout) findViewById(R.id.autoshow);
		blockshow = (RelativeLayout) findViewById(R.id.blockshow);
		viewPageshow = (RelativeLayout) findViewById(R.id.viewPageshow);

		autoshow_button = (Button) findViewById(R.id.autoshow_button);
		blockshow_button = (Button) findViewById(R.id.blockshow_button);
		viewPageshow_button = (Button) findViewById(R.id.viewPageshow_button);

		back = (Button) findViewById(R.id.headerBack);

		headerText = (TextView) findViewById(R.id.headerName);
		headerText.setText("影片浏览模式");

		autoshow.setOnClickListener(this);
		blockshow.setOnClickListener(this);
		viewPageshow.setOnClickListener(this);

		back.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the mode on every resume keeps the indicators in step with the saved value,
		// including the first display after onCreate.
		int mode = SharedPreferencesService.getFilmMode(this);// 获取保存的模式
		showSelectMode(mode);// 选择默认模式
		MobclickAgent.onPageStart("com.quanonix.ticket.activity.FilmModeActivity");
		MobclickAgent.onResume(this);
	}

	/**
	 * 选择对应的模式显示
	 * 
	 * @param mode
	 */
	private void showSelectMode(int mode) {
		// Exactly one of the three buttons is left enabled; a value other than 0, 1 or 2 leaves
		// all three as the layout set them.
		if (mode == AUTO_MODE) {
			autoshow_button.setEnabled(true);
			blockshow_button.setEnabled(false);
			viewPageshow_button.setEnabled(false);
		} else if (mode == VIEWPAGE_MODE) {
			autoshow_button.setEnabled(false);
			blockshow_button.setEnabled(false);
			viewPageshow_button.setEnabled(true);
		} else if (mode == BLOCK_MODE) {
			autoshow_button.setEnabled(false);
			blockshow_button.setEnabled(true);
			viewPageshow_button.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == autoshow) {//自动模式
			// Each row saves its mode first and then updates the indicators directly, without
			// waiting for the next resume.
			SharedPreferencesService.setFilmMode(this, AUTO_MODE);
			showSelectMode(AUTO_MODE);
		} else if (v == blockshow) {//平铺模式
			SharedPreferencesService.setFilmMode(this, BLOCK_MODE);
			showSelectMode(BLOCK_MODE);
		} else if (v == viewPageshow) {//滑动模式
			SharedPreferencesService.setFilmMode(this, VIEWPAGE_MODE);
			showSelectMode(VIEWPAGE_MODE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.quanonix.ticket.activity.FilmModeActivity");
		MobclickAgent.onPause(this);
	}
}
