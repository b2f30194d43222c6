/*
 * Shows a default image in an ImageView while the picture for one ImageType downloads in the
 * background, taking its URL from a semicolon list of NAME=url pairs. The view's tag holds the URL
 * the view wants now, so reused list rows skip repeat loads and drop late bitmaps.
 */
package com.quanonix.ticket.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.quanonix.ticket.ImageType;

import java.net.URL;

/**
 * 类说明：后台加载图片，加载完成前显示默认图片
 */
public class AsyncImageLoader {

	/**
	 * links中该规格的图片地址，没有时为null
	 */
	public static String getImageUrl(String links, ImageType type) {
		if (links != null) {
			for (String link : links.split(";")) {
				// The trailing "=" stops a type whose name is a prefix of another from matching:
				// in "S=u1;ST=u2" a type named ST yields "u2".
				if (link.startsWith(type.name() + "=")) {
					return link.substring(type.name().length() + 1);
				}
			}
		}
		return null;
	}

	public static void loadImageByLinks(Context context, String links, final ImageView imageView, ImageType type,
			int defaultImage) {
		final String url = getImageUrl(links, type);
		// 列表刷新时同一视图的同一图片已加载或正在加载，不再重复下载
		if (url != null && url.equals(imageView.getTag())) {
			return;
		}
		imageView.setImageResource(defaultImage);
		imageView.setTag(url);
		if (url == null) {
			return;
		}
		new AsyncTaskEx<Void, Void, Bitmap>(context, false) {
			@Override
			protected Bitmap doInBackground(Void... params) throws Exception {
				return BitmapFactory.decodeStream(new URL(url).openStream());
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// 视图已被复用于其他图片时不再设置
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
