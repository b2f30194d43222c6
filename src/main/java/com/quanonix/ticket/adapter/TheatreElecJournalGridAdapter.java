/*
 * Shows journal covers, titles and a download icon, and redraws the grid every 500 ms so changes
 * in download status appear. The refresh loop starts when the grid registers an observer. It stops
 * on unregister or when the owner calls onPause.
 */
package com.quanonix.ticket.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonix.ticket.ImageType;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.downloader.DownloadManager;
import com.quanonix.ticket.model.Magazine;
import com.quanonix.ticket.util.AsyncImageLoader;

import java.util.List;

/**
 * 类说明：电子期刊网格：封面、标题与下载状态图标；网格显示本适配器期间定时刷新，下载状态的变化
 * （包括下载结束）在一个周期内显示；网格换用其他适配器或onPause后停止
 */
public class TheatreElecJournalGridAdapter extends BaseAdapter {
	private static final int REFRESH_DELAY = 500;
	private final Context context;
	private final List<Magazine> magazineList;
	private final Handler handler = new Handler();
	/**
	 * Reposts itself after each refresh, so the loop runs until its callback is removed.
	 */
	private final Runnable refresher = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
			handler.postDelayed(this, REFRESH_DELAY);
		}
	};

	public TheatreElecJournalGridAdapter(Context context, List<Magazine> magazineList) {
		this.context = context;
		this.magazineList = magazineList;
	}

	public void onPause() {
		handler.removeCallbacks(refresher);
	}

	/**
	 * 网格设定本适配器时登记观察者，换用其他适配器时注销
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// Removing before posting keeps one loop running even when several observers register.
		handler.removeCallbacks(refresher);
		handler.postDelayed(refresher, REFRESH_DELAY);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		onPause();
	}

	@Override
	public int getCount() {
		return magazineList.size();
	}

	@Override
	public Object getItem(int position) {
		return magazineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.journal_grid_item, parent, false);
		Magazine magazine = magazineList.get(position);
		AsyncImageLoader.loadImageByLinks(context, magazine.getPictureLinks(), (ImageView) view.findViewById(R.id.journalCover),
				ImageType.mobile_FP_240x320, R.drawable.image_default2);
		((TextView) view.findViewById(R.id.journalTitle)).setText(magazine.getTitle());
		ImageView downloadStatus = (ImageView) view.findViewById(R.id.downloadStatus);
		int status = DownloadManager.getInstance().getDownloadStatus(magazine.getIndex());
		// A downloaded journal shows no icon. A downloading one shows the start icon, and any
		// other status shows the pause icon.
		downloadStatus.setVisibility(status == DownloadManager.DownloadStatusEnum.downloaded.getValue() ? View.GONE : View.VISIBLE);
		downloadStatus.setImageResource(status == DownloadManager.DownloadStatusEnum.downloading.getValue()
				? R.drawable.bt_download_start : R.drawable.bt_download_pause);
		return view;
	}
}
