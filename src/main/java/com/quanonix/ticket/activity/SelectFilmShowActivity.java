/*
 * Lets the user pick a film now showing at one cinema, then a date, then a show, and opens seat
 * selection for it. onCreate reads the cinema and an optional "local" extra, then queries the
 * cinema's films. Choosing a film in the gallery fetches its show dates, and the date buttons
 * fetch the shows for each date. Dates and shows are cached in two maps for the life of the
 * activity. Tapping a show checks its time limit, then goes through login or cinema-config loading
 * as needed before SelectSeatActivity starts.
 */
package com.quanonix.ticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quanonix.ticket.SessionManager;
import com.quanonix.ticket.adapter.FilmGalleryAdapter;
import com.quanonix.ticket.adapter.SelectFilmShowListAdapter;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.common.Global;
import com.quanonix.ticket.listener.ServiceCallback;
import com.quanonix.ticket.model.Cinema;
import com.quanonix.ticket.model.CinemaConfig;
import com.quanonix.ticket.model.Film;
import com.quanonix.ticket.model.FilmConfig;
import com.quanonix.ticket.model.Show;
import com.quanonix.ticket.model.User;
import com.quanonix.ticket.persistence.SharedPreferencesService;
import com.quanonix.ticket.service.CinemaService;
import com.quanonix.ticket.service.FilmService;
import com.quanonix.ticket.util.AndroidUtil;
import com.quanonix.ticket.util.AsyncTaskEx;
import com.quanonix.ticket.widget.CustomGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectFilmShowActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * onActivityResult uses this code to resume skipToSelectSeat once login returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_FOR_LOGIN = 1000;
	private static final Logger LOGGER = LoggerFactory.getLogger("SelectFilmShowActivity");
	
	private Cinema cinema;
	private View refresh;
	private Film currentFilm;
	private Button back, filmDetail;
	private Button cinemaDetail;
	private ListView listView;
	private TextView title, filmName;
	private ImageView nodate;
	private CustomGallery gallery;
	private LinearLayout content, selectDateLay;
	private String currentDate = null;
	/**
	 * Read from SharedPreferences in initData; queries use it only when no "local" extra was
	 * passed.
	 */
	private String location = null;
	private List<Film> listFilm;
	/**
	 * Shared by getFilmShow, qrySearchShow, filter, the list click handler and skipToSelectSeat.
	 * On a cache hit it is the same list object stored in date_listshow, so filter's in-place
	 * removals also prune the cached entry.
	 */
	private List<Show> currentListShow = null;
	/**
	 * Index into currentListShow, set by the list click; it is read again when login returns, so
	 * it must still point at the tapped show.
	 */
	private int currentSelectedShowPos = 0;
	private FilmConfig filmConfig = null;
	private Boolean first = true;
	/**
	 * Film id to show dates. Only non-empty date lists are stored, so a film with no dates is
	 * queried again every time it is selected.
	 */
	private Map<String, List<String>> film_listdate = new HashMap<String, List<String>>();
	/**
	 * Key is "filmId;cinemaLinkId;date", the form getSaveString derives from a show query value.
	 * An empty result is stored as an empty list, so it is not queried again; a null result is not
	 * stored.
	 */
	private Map<String, List<Show>> date_listshow = new HashMap<String, List<Show>>();
	private String local ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_film_show);
		cinema = (Cinema) getIntent().getSerializableExtra("cinema");
		local = (String) getIntent().getSerializableExtra("local");
		initView();
		initListener();
		initData();
	}

	private void initView() {
		back = (Button) findViewById(R.id.headerBack);
		cinemaDetail = (Button) findViewById(R.id.headerRight);
		filmDetail = (Button) findViewById(R.id.asfs_film_info);

		title = (TextView) findViewById(R.id.headerName);
		filmName = (TextView) findViewById(R.id.asfs_film_name);
		content = (LinearLayout) findViewById(R.id.asfs_content);
		selectDateLay = (LinearLayout) findViewById(R.id.asfs_select_date_Lay);
		refresh = findViewById(R.id.refresh);
		nodate = (ImageView)findViewById(R.id.nodate_image);
		gallery = (CustomGallery) findViewById(R.id.asfs_film_gallery);
		// Selection callbacks start a date query, so they are not fired for every film passed
		// while the gallery is still flinging.
		gallery.setCallbackDuringFling(false);
		listView = (ListView) findViewById(R.id.asfs_film_showShow_Lv);
		listView.setDivider(null);
		if(cinema != null){
			title.setText(cinema.getName());
			cinemaDetail.setBackgroundResource(R.drawable.bt_cinema_detail_selector);
		}else{
			LOGGER.error("the cinema object is null!");
		}
	}

	/**
	 * Reuses cached dates when present; otherwise it fetches the film config. It caches and shows
	 * the dates only when the result code is "0" and the date list is non-empty; in every other
	 * case it shows a toast.
	 */
	private void getFilmConfig(){
		List<String> film_date = film_listdate.get(currentFilm.getId());
		if(film_date != null && !film_date.isEmpty()){
			initSelectDateLay(film_date);
		}else{
			new AsyncTaskEx<Void, Void, FilmConfig>(this, false) {

				protected FilmConfig doInBackground(Void... params) throws Exception {
					return FilmService.qryUniqueFilmConfig(currentFilm.getId(),"DA");
				}

				@Override
				protected void onPreExecute() {
					AndroidUtil.ShowLoadingDialog(SelectFilmShowActivity.this, "正在加载...", false);
				}

				@Override
				protected void onCancelled(Exception ex) {
					AndroidUtil.cancellLoadingDialog();
					super.onCancelled(ex);
				}

				@Override
				protected void onPostExecute(FilmConfig filmConfig) {
					AndroidUtil.cancellLoadingDialog();
					
					if(filmConfig!=null && filmConfig.getResult()!=null && filmConfig.getResult().equals("0")){
						SelectFilmShowActivity.this.filmConfig = filmConfig;
						if(filmConfig.getListShowDate()!=null && !filmConfig.getListShowDate().isEmpty()){
							film_listdate.put(currentFilm.getId(), filmConfig.getListShowDate());
							initSelectDateLay(filmConfig.getListShowDate());
						}else{
							AndroidUtil.showToast(getApplicationContext(), "暂无场次时间");
						}
					}else{
						AndroidUtil.showToast(getApplicationContext(), "暂无场次时间");
					}
				}
			}.execute();
		}
	}
	
	/**
	 * Callers pass only non-empty lists, which the get(0) and getChildAt(0) calls below rely on.
	 * Each button keeps the raw date string as its tag and shows the formatted date as its text.
	 */
	private void initSelectDateLay(List<String> ShowDates){
		selectDateLay.removeAllViews();
		
		for(String showDate : ShowDates){
			Button bt = new Button(this);
			bt.setTag(showDate);
			bt.setBackgroundResource(R.drawable.select_date_selector);
			bt.setText(AndroidUtil.formateDateToString(showDate));
			bt.setTextSize(16);
			bt.setTextColor(getResources().getColor(R.color.white));
			bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears the selected state on every date button so that only the tapped one
					// stays highlighted.
					int size = selectDateLay.getChildCount();
					for (int i = 0; i < size; i++) {
						selectDateLay.getChildAt(i).setSelected(false);
					}
					v.setSelected(true);
					currentDate = (String) v.getTag();
					getFilmShow();
				}
			});
			selectDateLay.addView(bt);
		}
			// Auto-selects the first date and loads its shows, so a film always opens on its
			// earliest listed date.
			currentDate = ShowDates.get(0);
			getFilmShow();
			selectDateLay.getChildAt(0).setSelected(true);
	}
	
	/**
	 * Looks up shows in the cache by film id, cinema link id and date. On a hit it filters again
	 * and rebinds the list; on a miss it queries with the "local" extra in preference to the
	 * stored location.
	 */
	private void getFilmShow(){
		List<Show> date_show = date_listshow.get((currentFilm.getId()+";"+cinema.getLinkId()+";"+currentDate));
		if(date_show != null){
			currentListShow = date_show;
			filter();
			listView.setAdapter(new SelectFilmShowListAdapter(this,currentListShow));
			// No remaining shows: hide the list and show the empty-state image instead.
			if (AndroidUtil.isEmpty(currentListShow)) {
				AndroidUtil.showToast(this, "暂无场次");
				listView.setVisibility(View.GONE);
				nodate.setVisibility(View.VISIBLE);
			}else{
				listView.setVisibility(View.VISIBLE);
				nodate.setVisibility(View.GONE);
			}
		}else{
			if(local!=null){
				qrySearchShow("L;FU;C;D", local+";"+currentFilm.getId()+";"+ cinema.getLinkId()+";"+currentDate);
			}else{
				qrySearchShow("L;FU;C;D", location+";"+currentFilm.getId()+";"+ cinema.getLinkId()+";"+currentDate);
			}
		}
	}

	private void initListener() {
		back.setOnClickListener(this);
		cinemaDetail.setOnClickListener(this);
		filmDetail.setOnClickListener(this);
		refresh.setOnClickListener(this);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}

		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// listFilm is assigned before the gallery adapter is set in qrySearchUniqueFilm,
				// so any position reported here indexes into it.
				currentFilm = listFilm.get(position);
				filmName.setText(currentFilm.getName());
				getFilmConfig();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentSelectedShowPos = position;
				String showTime = AndroidUtil.getShowDateTime(currentListShow.get(currentSelectedShowPos));
				// Booking is refused when the show time fails the cinema config's
				// limit-before-show-time check. Without a loaded config the limit is 0, and
				// skipToSelectSeat loads the config.
				CinemaConfig config = Global.sharedGlobal(SelectFilmShowActivity.this).getCinemaConfig();
				if(AndroidUtil.checkShowTime(showTime, config == null ? null : config.getLimitBeforeShowTime())){
					skipToSelectSeat();
				}else{
					AndroidUtil.showToast(SelectFilmShowActivity.this, "场次已过了允许购票时间！");
				}
			}
		});
	}

	/**
	 * Also serves the refresh button. It resets currentDate and rereads the stored location, but
	 * leaves both caches intact, so previously loaded dates and shows are reused.
	 */
	private void initData() {
		currentDate = AndroidUtil.getDateFormat(0);
		location = SharedPreferencesService.getLocal(this);
		if(local==null){
			qrySearchUniqueFilm("S;C;L", "N;"+cinema.getLinkId()+";" + location);
		}else{
			qrySearchUniqueFilm("S;C;L", "N;"+cinema.getLinkId()+";" + local);
		}
	}

	/**
	 * 影院正在上映的电影
	 */
	private void qrySearchUniqueFilm(final String searchKey, final String searchValue) {
		// On success it stores the films, binds the gallery and selects the first item; the
		// gallery's selection listener, not this method, loads that film's dates. On cancellation,
		// a null result or an empty result it hides the content and shows the refresh view.
		new AsyncTaskEx<Void, Void, List<Film>>(this, false) {
			@Override
			protected List<Film> doInBackground(Void... params) throws Exception {
				return FilmService.qrySearchUniqueFilm(searchKey, searchValue);
			}

			@Override
			protected void onPreExecute() {
				 AndroidUtil.ShowLoadingDialog(SelectFilmShowActivity.this, "正在加载...", false);
				 content.setVisibility(View.GONE);
				 refresh.setVisibility(View.GONE);
			}

			@Override
			protected void onCancelled(Exception ex) {
				super.onCancelled(ex);
				AndroidUtil.cancellLoadingDialog();
				content.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);

			}

			@Override
			protected void onPostExecute(List<Film> result) {
				 AndroidUtil.cancellLoadingDialog();
	
				if (result != null) {
					if (result.size() > 0) {
						filmName.setText(result.get(0).getName());
						listFilm = result;
						content.setVisibility(View.VISIBLE);
						refresh.setVisibility(View.GONE);
						gallery.setAdapter(new FilmGalleryAdapter(SelectFilmShowActivity.this, result, 120, 160));
						gallery.setSelection(0);
					} else {
						content.setVisibility(View.GONE);
						refresh.setVisibility(View.VISIBLE);
						AndroidUtil.showToast(SelectFilmShowActivity.this, getResources().getString(R.string.no_films_data));
					}
				} else {
					content.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					AndroidUtil.showToast(SelectFilmShowActivity.this, getResources().getString(R.string.no_films_data));
					// On a null result the gallery's adapter is cleared.
					gallery.setAdapter(null);
				}
				
			}
		}.execute();
	}

	/**
	 * 查询影院场次列表
	 */
	private void qrySearchShow(final String searchKey, final String searchValue) {
		// searchValue starts with a location segment, then film id, cinema link id and date,
		// joined by semicolons; the result is cached under searchValue minus that first segment.
		new AsyncTaskEx<Void, Void, List<Show>>(this, false) {

			@Override
			protected List<Show> doInBackground(Void... params) throws Exception {
				return CinemaService.qrySearchShow(searchKey, searchValue);
			}

			@Override
			protected void onPreExecute() {
				AndroidUtil.ShowLoadingDialog(SelectFilmShowActivity.this, "正在加载...", false);
			}

			@Override
			protected void onCancelled(Exception ex) {
				super.onCancelled(ex);
				AndroidUtil.cancellLoadingDialog();
			}

			@Override
			protected void onPostExecute(List<Show> result) {
				AndroidUtil.cancellLoadingDialog();
				if (result != null) {
					currentListShow = result;
					// Past shows are dropped before binding, so what is cached and shown is the
					// filtered list.
					filter();
					listView.setAdapter(new SelectFilmShowListAdapter(SelectFilmShowActivity.this,currentListShow));
					if (AndroidUtil.isEmpty(currentListShow)) {
						date_listshow.put(getSaveString(searchValue), new ArrayList<Show>());
						AndroidUtil.showToast(SelectFilmShowActivity.this, "暂无场次");
						listView.setVisibility(View.GONE);
						nodate.setVisibility(View.VISIBLE);
					}else{
						date_listshow.put(getSaveString(searchValue),currentListShow);
						listView.setVisibility(View.VISIBLE);
						nodate.setVisibility(View.GONE);
					}
				}else {
					// A null result clears the list and is not cached, so the same date is queried
					// again next time.
					AndroidUtil.showToast(SelectFilmShowActivity.this, getResources().getString(R.string.no_film_show_data));
					listView.setAdapter(null);
				}
			}
		}.execute();
	}
	/**
	 * Drops everything up to and including the first ';'. For example, "locA;F1;C9;d1" becomes
	 * "F1;C9;d1", matching getFilmShow's cache key. Without a ';', indexOf returns -1, start
	 * becomes 0, and the whole string comes back.
	 */
	private String getSaveString(String saveString){
			int start = saveString.indexOf(";")+1;
		return 	saveString.substring(start);
		
	}
	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields set in initView.
		if (v == back) {
			finish();
		} else if (v == cinemaDetail) {
			skipToCinemaDetail();
		} else if (v == filmDetail) {
			skipToFilmDetail();
		} else if (v == refresh) {
			initData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_FOR_LOGIN:
				skipToSelectSeat();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Goes to login unless a user is logged in or the app config's login time equals "2".
	 * Otherwise it opens seat selection at once when a cinema config is already loaded and
	 * location == local. In any other case it loads the config first and opens seat selection in
	 * onComplete. Both paths give the cinema the current show list and pass the chosen Show.
	 */
	private void skipToSelectSeat() {
		User user = SessionManager.getLoginUser();
		if (user == null && (SessionManager.appConfig == null || SessionManager.appConfig.getLoginTime()==null || !SessionManager.appConfig.getLoginTime().equals("2"))) 
		{
			Intent intent = new Intent();
			intent.setClass(this, UserLoginActivity.class);
			startActivityForResult(intent, REQUEST_CODE_FOR_LOGIN);
			this.overridePendingTransition(R.anim.translate_in_from_bottom, R.anim.alpha_hide_half_second);
		} else if(!AndroidUtil.isEmpty(Global.sharedGlobal(this).getCinemaConfig()) && location == local){
			cinema.setListShow(currentListShow);
			Intent intent = new Intent();
			intent.putExtra("cinema", cinema);
			intent.putExtra("showObject", currentListShow.get(currentSelectedShowPos));
			intent.setClass(this, SelectSeatActivity.class);
			startActivity(intent);
		}else{
			// The loading dialog is shown in onPrevious and dismissed in both onComplete and
			// onCancelled. Seat selection starts only on completion.
			Global.sharedGlobal(this).loadCinemaConfig(cinema, new ServiceCallback() {
				
				@Override
				public void onPrevious() {
					AndroidUtil.ShowLoadingDialog(SelectFilmShowActivity.this, "正在加载...", false);
				}
				
				@Override
				public void onComplete(Object result) {
					AndroidUtil.cancellLoadingDialog();
					cinema.setListShow(currentListShow);
					Intent intent = new Intent();
					intent.putExtra("cinema", cinema);
					intent.putExtra("showObject", currentListShow.get(currentSelectedShowPos));
					intent.setClass(SelectFilmShowActivity.this, SelectSeatActivity.class);
					startActivity(intent);
				}
				
				@Override
				public void onCancelled(Exception ex) {
					AndroidUtil.cancellLoadingDialog();
				}
			});
		}
	}

	/**
	 * Passes the film currently selected in the gallery, which is null until a selection has
	 * happened.
	 */
	private void skipToFilmDetail() {
		Intent intent = new Intent();
		intent.putExtra("film", currentFilm);
		intent.putExtra("type", 2);
		intent.setClass(this, FilmDetailActivity.class);
		startActivity(intent);
	}

	private void skipToCinemaDetail() {
		Intent intent = new Intent(this, CinemaDetailActivity.class);
		intent.putExtra("cinema", cinema);
		startActivity(intent);
	}

	/**
	 * Removes, in place, every show whose time fails checkDateTime. After a removal j is
	 * decremented so the element shifted into that slot is checked. For [a, b, c] with b failing:
	 * b is removed at j=1, j drops to 0, the loop moves back to 1 and checks c.
	 */
	private void filter() {
		List<Show> listShow = currentListShow;
		for (int j = 0; j < listShow.size(); j++) {
			Show showObject = listShow.get(j);
			String showTimeStr = AndroidUtil.getShowDateTime(showObject);
			if (!AndroidUtil.checkDateTime(showTimeStr)) {
				listShow.remove(j);
				j--;
			}
		}
	}

	@Override
	 public void onResume() {
	    super.onResume();
	    // Page start and page end for analytics use the same page name, so each visit is recorded
	    // as one span.
	    MobclickAgent.onPageStart("com.quanonix.ticket.activity.SelectFilmShowActivity"); 
	    MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
	    super.onPause();
	    // Paired with onPageStart in onResume; the order mirrors onResume, with the page ended
	    // before the session pause is recorded.
	    MobclickAgent.onPageEnd("com.quanonix.ticket.activity.SelectFilmShowActivity"); 
	    MobclickAgent.onPause(this);
	}

}
