/*
 * Supplies poster views for a Gallery. Every view is stretched to the width and height given at
 * construction, and its image comes from the film's pictureLinks at the mobile_FP_240x320 size.
 */
package com.quanonix.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.quanonix.ticket.ImageType;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.model.Film;
import com.quanonix.ticket.util.AsyncImageLoader;

import java.util.List;

/**
 * 类说明：影片海报，按给定的宽高显示
 */
@SuppressWarnings("deprecation")
public class FilmGalleryAdapter extends BaseAdapter {
	private final Context context;
	private final List<Film> listFilm;
	private final int width, height;

	public FilmGalleryAdapter(Context context, List<Film> listFilm, int width, int height) {
		this.context = context;
		this.listFilm = listFilm;
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		return listFilm.size();
	}

	@Override
	public Object getItem(int position) {
		return listFilm.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused, and it gets new layout, scale and image settings, so nothing
		// from the earlier film remains.
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		// Gallery.LayoutParams is deprecated, which is what the class-level annotation silences.
		imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
		// FIT_XY fills the given size exactly, so the poster's aspect ratio is not kept.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		AsyncImageLoader.loadImageByLinks(context, listFilm.get(position).getPictureLinks(), imageView,
				ImageType.mobile_FP_240x320, R.drawable.image_default2);
		return imageView;
	}
}
