/*
 * Lists the user's frequent cinemas as returned by UserService.phoneUserFavoriteCinema, and opens
 * the show list for a tapped one. onCreate wires the views, then initData fetches up to num
 * cinemas in the background. A refresh view appears when the load fails or returns nothing, and
 * tapping it runs the same load again. Tapping a row first loads that cinema's configuration
 * through Global, and only a successful configuration opens SelectFilmShowActivity. The isBuy
 * extra blocks that step while a purchase is already under way.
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
import com.quanonix.ticket.SessionManager;
import com.quanonix.ticket.adapter.CinemaListAdapter;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.common.Global;
import com.quanonix.ticket.listener.ServiceCallback;
import com.quanonix.ticket.model.Cinema;
import com.quanonix.ticket.model.CinemaConfig;
import com.quanonix.ticket.service.UserService;
import com.quanonix.ticket.util.AndroidUtil;
import com.quanonix.ticket.util.AsyncTaskEx;

import java.util.List;

/**
 * 
 * 类说明：进行顾客常去影院的列表页展示
 *
 */
public class FavoriateCinemaActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private TextView title;
	private Button back;
	private View refresh;
	private ListView listView;
	/**
	 * Maximum number of cinemas requested; it is sent to the service as a string, e.g. "10".
	 */
	private int num = 10;
	private CinemaListAdapter adapter;
	private List<Cinema> listCinema;
	/**
	 * Set from the "isBuy" intent extra; true means this screen was opened from inside a purchase,
	 * so tapping a row only shows a toast.
	 */
	private boolean isBuy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_favoriate_cinema);
		isBuy = this.getIntent().getBooleanExtra("isBuy", false);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		refresh = findViewById(R.id.refresh);
		back = (Button)this.findViewById(R.id.headerBack);
		title = (TextView)this.findViewById(R.id.headerName);
		title.setText("常去影院");
		listView = (ListView)findViewById(R.id.afc_listview);
	}
	
	private void initListener() {
		back.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		refresh.setOnClickListener(this);
	}
	
	private void initData() {
		new AsyncTaskEx<Void, Void, List<Cinema>>(this, false) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				AndroidUtil.ShowLoadingDialog(FavoriateCinemaActivity.this, "正在加载数据...", false);
				// Hidden while loading so a second request cannot be started; onCancelled and an
				// empty result make it visible again.
				refresh.setVisibility(View.GONE);
			}
			
			@Override
			protected void onCancelled(Exception e) {
				super.onCancelled(e);
				AndroidUtil.cancellLoadingDialog();
				refresh.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected List<Cinema> doInBackground(Void... params) throws Exception {
				// Needs a logged-in user, since the user name comes from
				// SessionManager.getLoginUser().
				return UserService.phoneUserFavoriteCinema(SessionManager.getLoginUser().getUserName(), num+"");
			}
			
			@Override
			protected void onPostExecute(List<Cinema> result) {
				super.onPostExecute(result);
				AndroidUtil.cancellLoadingDialog();
				// A null or empty list is handled like a failure: the refresh view comes back and
				// a toast is shown instead of an adapter being set.
				if (AndroidUtil.isEmpty(result)) {
					refresh.setVisibility(View.VISIBLE);
					AndroidUtil.showToast(FavoriateCinemaActivity.this, "你暂未在任何影院购票！");
					return;
				}
				refresh.setVisibility(View.GONE);
				// Kept so onItemClick can map a row position back to its Cinema; it is the same
				// list the adapter displays.
				listCinema = result;
				adapter = new CinemaListAdapter(FavoriateCinemaActivity.this, result);
				listView.setAdapter(adapter);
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
		if (!isBuy) {
			loadCinemaConfig(listCinema.get(position));
		} else {
			AndroidUtil.showToast(this, "您当前正在购票流程中...");
		}
	}
	
	private void loadCinemaConfig(final Cinema cinema) {
		// onPrevious opens the loading dialog, and both onComplete and onCancelled close it before
		// reporting their outcome.
		Global.sharedGlobal(this).loadCinemaConfig(cinema, new ServiceCallback() {
			@Override
			public void onPrevious() {
				AndroidUtil.ShowLoadingDialog(FavoriateCinemaActivity.this, "正在加载数据...", false);
			}
			
			@Override
			public void onComplete(Object result) {
				AndroidUtil.cancellLoadingDialog();
				CinemaConfig cc = (CinemaConfig) result;
				// A result code of "0" means the configuration loaded; the cinema and its local
				// value are then passed to SelectFilmShowActivity.
				if (result != null && "0".equals(cc.getResult())) {
					Intent intent = new Intent();
					intent.setClass(FavoriateCinemaActivity.this, SelectFilmShowActivity.class);
					intent.putExtra("local", cinema.getLocal());
					intent.putExtra("cinema", cinema);
					startActivity(intent);
				} else {
					// A null result gets a generic message; otherwise the server's message is
					// shown with a prompt to choose again.
					String s = (result == null) ? "未知错误" : cc.getMessage();
					AndroidUtil.showToast(FavoriateCinemaActivity.this, s + ", 请重新选择！");
				}
			}
			
			@Override
			public void onCancelled(Exception e) {
				AndroidUtil.cancellLoadingDialog();
				AndroidUtil.showToast(FavoriateCinemaActivity.this, "获取影院设定失败,请重新选择！");
			}
			
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("com.quanonix.ticket.activity.FavoriateCinemaActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.quanonix.ticket.activity.FavoriateCinemaActivity");
		MobclickAgent.onPause(this);
	}

}
