/*
 * Shows one film's details and lets the user share it or start buying a ticket. onCreate takes the
 * Film extra and the type flag, and fills the poster and title straight from that object.
 * getFilmDetail then loads the full details in the background, from a local cache file when one
 * exists and from FilmService otherwise. The type flag decides whether the buy area shows and what
 * the buy button does. Share builds a SharePopup, and clicks that match none of the header or buy
 * buttons are passed on to that popup.
 */
package com.quanonix.ticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quanonix.ticket.ImageType;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.helper.share.SharePopup;
import com.quanonix.ticket.model.Film;
import com.quanonix.ticket.service.FilmService;
import com.quanonix.ticket.umeng.analytics.AnalyticParamValue;
import com.quanonix.ticket.util.AndroidUtil;
import com.quanonix.ticket.util.AsyncImageLoader;
import com.quanonix.ticket.util.AsyncTaskEx;
import com.quanonix.ticket.util.FileUtil;

import java.io.File;

public class FilmDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView filmDetailFilmName, filmDetailDirector, filmDetailPlayer,
			filmDetailLanguage, filmDetailLength, filmDetailIntroduction,
			filmDetailType, filmDateIn;
	private Button backBt,shareBt, buyBt;
	private View loadingView,filmDetailBuyLay;
	private ImageView imageView;
	private Film filmObject = null;
	private int type;//0：不显示购票按钮，1：购票进入选择影院，2：购票返回上一页
	private SharePopup sharePopup;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_film_detail);
		filmObject = (Film) getIntent().getSerializableExtra("film");
		type = getIntent().getIntExtra("type", 0);
		initView();
		getFilmDetail();
	}

	private void initView() {
		loadingView = findViewById(R.id.loadingLay);
		backBt = (Button) findViewById(R.id.headerBack);
		backBt.setOnClickListener(this);
		
		shareBt = (Button) findViewById(R.id.headerRight);
		shareBt.setOnClickListener(this);
		
		filmDetailBuyLay = findViewById(R.id.filmDetailBuyLay);
		//type为0时不显示购票按钮
		if(type==0){
			filmDetailBuyLay.setVisibility(View.GONE);
		}
		
		buyBt = (Button) findViewById(R.id.filmDetailBuy);
		buyBt.setOnClickListener(this);
		
		imageView = (ImageView) findViewById(R.id.filmDetailImage);
		// The poster is fetched asynchronously in the 240x320 mobile size, with a default drawable
		// shown until it arrives.
		AsyncImageLoader.loadImageByLinks(this, filmObject.getPictureLinks(), imageView, ImageType.mobile_FP_240x320, R.drawable.image_default2);

		filmDetailFilmName = (TextView) findViewById(R.id.headerName);
		filmDetailFilmName.setText(filmObject.getName());
		
		filmDetailDirector = (TextView) findViewById(R.id.filmDetailDirector);
		filmDetailPlayer = (TextView) findViewById(R.id.filmDetailPlayer);
		filmDetailLanguage = (TextView) findViewById(R.id.filmDetailLanguage);
		filmDetailType = (TextView) findViewById(R.id.filmDetailType);
		filmDetailLength = (TextView) findViewById(R.id.filmDetailLength);
		filmDateIn = (TextView) findViewById(R.id.filmDateIn);
		filmDetailIntroduction = (TextView) findViewById(R.id.filmDetailIntrodTv);
	}

	private void getFilmDetail() {
		new AsyncTaskEx<Void, Void, Film>(this, false) {

			@Override
			protected Film doInBackground(Void... params) throws Exception {
				
				String fileName = filmObject.getId();
				// The cache file name is the film id's hash code as a decimal string, inside the
				// fileCache folder under FileUtil's save path, so each film id maps to one file.
				File cacheFile = new File(FileUtil.getSavePath("/FINIXX/fileCache"), String.valueOf(fileName.hashCode()));
				Film f;
				// An empty file counts as missing and falls back to the network query; cached XML
				// is parsed with FilmService.parserUniqueFilmSimpleDetail instead of being
				// fetched.
				if (cacheFile.exists() && cacheFile.length() != 0) {
					String dataXml = FileUtil.getFileString(cacheFile);
					f = FilmService.parserUniqueFilmSimpleDetail(dataXml);
				} else {
					f = FilmService.qryUniqueFilmSimpleDetail(filmObject.getId());
				}
				return f;
			}

			protected void onPreExecute() {
				AndroidUtil.ShowLoadingDialog(FilmDetailActivity.this,
						"正在加载...", false);
			}

			@Override
			protected void onCancelled(Exception e) {
				AndroidUtil.cancellLoadingDialog();
				super.onCancelled(e);
			}

			protected void onPostExecute(Film film) {
				AndroidUtil.cancellLoadingDialog();
				// Fields are filled only when the result code is "0"; otherwise the labels keep
				// whatever text the layout gives them.
				if (film.getResult() != null && film.getResult().equals("0")) {
					filmDetailDirector.setText(film.getDirector());
					filmDetailPlayer.setText(film.getPlayer());
					filmDetailLanguage.setText(film.getLanguage());
					filmDetailType.setText(film.getType());
					// Duration is shown as a number with a minutes suffix appended.
					filmDetailLength.setText(film.getDuration() + "分钟");
					filmDateIn.setText(film.getDateIn());
					filmDetailIntroduction.setText(film.getIntroduction());
				}

			};
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v == backBt) {
			finish();
		} else if (v == buyBt) {
			// type 1 opens cinema selection for this film and logs an order click event; type 2
			// just closes this screen so the user returns to the screen that opened it.
			if(type==1){
				Intent intent = new Intent(FilmDetailActivity.this,
						SelectCinemaShowActivtiy.class);
				MobclickAgent.onEvent(FilmDetailActivity.this, "click", AnalyticParamValue.click_orderfilm);
				intent.putExtra("film", filmObject);
				startActivity(intent);
			}else if(type==2){
				this.finish();
			}
			
		} else if (v==shareBt) {
			// The share uses the same 240x320 image URL as the poster, with the film name as its
			// text.
			String url = AsyncImageLoader.getImageUrl(filmObject.getPictureLinks(), ImageType.mobile_FP_240x320);
			String content = filmObject.getName();
			sharePopup = new SharePopup(this, url, content);
			sharePopup.showPopup();
		}else{
			// Any other clicked view is forwarded to the share popup's own click handler.
			sharePopup.onClick(v);
		}		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("com.quanonix.ticket.activity.FilmDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.quanonix.ticket.activity.FilmDetailActivity");
		MobclickAgent.onPause(this);
	}
}
