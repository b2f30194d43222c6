/*
 * Shows one cinema's position on a Baidu map and offers a route to it. onCreate reads the
 * CinemaSimple extra, makes sure the shared map manager exists, and then initView picks how to
 * center the map. It uses stored coordinates if present, otherwise an asynchronous geocode of the
 * address, otherwise fixed fallback coordinates with no marker. Coordinates found by geocoding are
 * written back into cinemaSimple, which is what lets the route button work afterwards. The map
 * view follows the activity lifecycle.
 */
package com.quanonix.ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.analytics.MobclickAgent;
import com.quanonix.ticket.SessionManager;
import com.quanonix.ticket.adapter.PositionOverlay;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.helper.BaiduMapHelper;
import com.quanonix.ticket.model.CinemaSimple;
import com.quanonix.ticket.model.LocationObject;
import com.quanonix.ticket.service.OtherService;
import com.quanonix.ticket.util.AndroidUtil;
import com.quanonix.ticket.util.AsyncProgressiveTask;

public class CinemaMapActivity extends Activity implements View.OnClickListener {
	private MapView mMapView = null;
	private MapController mMapController = null;
	private Button backBt,headerRight;
	private TextView headerName,userLocation;
	private CinemaSimple cinemaSimple;
	/**
	 * Registered with the map only inside initMapCenter, so its callbacks start after the map has
	 * been centered; only the POI tap does anything.
	 */
	MKMapViewListener mMapListener = new MKMapViewListener() {
		
		@Override
		public void onMapMoveFinish() {
		}
		
		@Override
		public void onGetCurrentMap(Bitmap b) {
			
		}
		
		/**
		 * 在此处理地图移动完成回调 缩放，平移等操作完成后，此回调被触发
		 */
		@Override
		public void onMapAnimationFinish() {
			
		}
		
		/**
		 * 点击地图上的标注时提示其名称并移动到该位置
		 */
		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
			// A POI tap shows the POI's label as a short toast and pans the map to that point.
			if (mapPoiInfo != null) {
				Toast.makeText(CinemaMapActivity.this, mapPoiInfo.strText, Toast.LENGTH_SHORT).show();
				mMapController.animateTo(mapPoiInfo.geoPt);
			}
		}
		
		/**
		 * 地图初始化完成时，此回调被触发
		 */
		@Override
		public void onMapLoadFinish() {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinema_map);
		cinemaSimple = (CinemaSimple)getIntent().getSerializableExtra("CinemaSimple");
		initBaiduMap();
		initView();
	}
	
	private void initBaiduMap() {
		// The manager is a static shared through BaiduMapHelper; it is created only when still
		// null and must exist before regMapViewListener uses it.
		if (BaiduMapHelper.mBMapManager == null) {
			BaiduMapHelper.initBaiduMap();
		}
	}
	
	private void initView(){
		backBt = (Button)this.findViewById(R.id.headerBack);
		backBt.setOnClickListener(this);
		
		headerRight = (Button)this.findViewById(R.id.headerRight);
		headerRight.setOnClickListener(this);
		headerRight.setText("路线");
		
		headerName = (TextView)this.findViewById(R.id.headerName);
		headerName.setText("影院定位");
		
		userLocation = (TextView)this.findViewById(R.id.userLocation);
		if (cinemaSimple != null && cinemaSimple.getAddress() != null) {
			userLocation.setText(cinemaSimple.getAddress());
		}
		
		mMapView = (MapView) findViewById(R.id.cinemaMapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(15);
		
		// Both coordinates must be non-null and non-empty strings; they are parsed by
		// AndroidUtil.stringChangeNum and passed latitude first, longitude second.
		if (cinemaSimple != null && cinemaSimple.getLatitude() != null && cinemaSimple.getLongitude() != null &&
				!cinemaSimple.getLatitude().equals("") && !cinemaSimple.getLongitude().equals("")) {
			initMapCenter(AndroidUtil.stringChangeNum(cinemaSimple.getLatitude()).doubleValue(),
					AndroidUtil.stringChangeNum(cinemaSimple.getLongitude()).doubleValue(), true);
		} else {
			// Without coordinates the address is geocoded in the background, and the map keeps its
			// default center until the result arrives.
			if (cinemaSimple != null && cinemaSimple.getAddress() != null && !cinemaSimple.getAddress().equals("")) {
				getCinemaAddressPosition(cinemaSimple.getAddress());
			} else {
				AndroidUtil.showToast(getApplicationContext(), "影院地址有误！");
				// With neither coordinates nor an address, the map falls back to fixed coordinates
				// and type false means no marker is drawn.
				initMapCenter(39.945, 116.404, false);
			}
		}
	}
	
	/**
	 * type true means the point is the cinema and gets a marker labelled with its name; false only
	 * centers the map and registers the listener.
	 */
	private void initMapCenter(double lat, double lon, boolean type) {
		// GeoPoint takes integer microdegrees, so each degree value is multiplied by one million
		// and truncated, e.g. 31.5 becomes 31500000.
		GeoPoint p = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		mMapController.setCenter(p);
		mMapView.regMapViewListener(BaiduMapHelper.mBMapManager, mMapListener);
		if (type) {
			PositionOverlay pOverlay = new PositionOverlay(this.getResources().getDrawable(R.drawable.icon_location), mMapView,p,this);
			OverlayItem item = new OverlayItem(p, cinemaSimple.getName(), "");
			pOverlay.addItem(item);
			mMapView.getOverlays().add(pOverlay);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backBt) {
			finish();
		} else if (v == headerRight) {
			toCallGoogleMapTraffic();
		}
	}
	
	@Override
	protected void onPause() {
		// The map view is paused before the activity and resumed before it too, keeping its
		// rendering in step with the activity state.
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd("com.quanonix.ticket.activity.CinemaMapActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onPageStart("com.quanonix.ticket.activity.CinemaMapActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Runs the geocode request off the main thread with a progress message; onPostExecute
	 * dismisses that progress dialog before anything else.
	 */
	private void getCinemaAddressPosition(final String cinemaAddress) {
		
		new AsyncProgressiveTask<Void, LocationObject>(CinemaMapActivity.this) {
			
			@Override
			protected LocationObject doInBackground(Void... params)
					throws Exception {
				this.publishProgress("正在搜索. . .");
				return OtherService.getAddressLatAndLongitude(cinemaAddress);
			}
			
			@Override
			protected void onPostExecute(LocationObject result) {
				this.dismissProgressDialog();
				// Any missing part of the result counts as failure: a toast, then the fixed
				// fallback center with no marker.
				if (result == null || result.getLocationLat() == null || result.getLocationLon() == null) {
					AndroidUtil.showToast(getApplicationContext(), "无法定位该影院的位置！");
					CinemaMapActivity.this.initMapCenter(39.945, 116.404, false);
					return;
				}
				// Storing the found coordinates back as strings lets toCallGoogleMapTraffic pass
				// its check later.
				cinemaSimple.setLatitude(String.valueOf(result.getLocationLat()));
				cinemaSimple.setLongitude(String.valueOf(result.getLocationLon()));
				CinemaMapActivity.this.initMapCenter(result.getLocationLat(), result.getLocationLon(), true);
			}
		}.execute();
	}
	
	/**
	 * 
	 * 功能描述：调用谷歌地图进行线路查询
	 *
	 */
	private void toCallGoogleMapTraffic() {
		// A route needs both the session's user location and the cinema coordinates. Without them
		// only a toast is shown. Null and empty strings both count as missing.
		LocationObject mLocationObject = SessionManager.getUserLocation();
		if (mLocationObject == null || cinemaSimple == null ||
				cinemaSimple.getLatitude() == null || cinemaSimple.getLongitude() == null ||
				cinemaSimple.getLatitude().equals("") || cinemaSimple.getLongitude().equals("")) {
			AndroidUtil.showToast(getApplicationContext(), "暂无位置信息，无法进行线路查询！");
			return;
		}
		
		// Builds a directions URL with the user position as saddr and the cinema as daddr, each
		// written as "lat,lon", and hands it to whichever app handles ACTION_VIEW for it.
		String uriString = "http://ditu.google.cn/maps?f=d&source=s_d&saddr="+mLocationObject.getLocationLat()+","+
				mLocationObject.getLocationLon()+"&daddr="+cinemaSimple.getLatitude()+","+cinemaSimple.getLongitude()+"&hl=zh";
		Uri uri = Uri.parse(uriString);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
}
