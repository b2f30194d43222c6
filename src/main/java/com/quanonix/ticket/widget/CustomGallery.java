/*
 * A Gallery subclass that only supplies the constructor used when inflating from layout XML.
 */
package com.quanonix.ticket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 类说明：影片海报画廊
 */
@SuppressWarnings("deprecation")
public class CustomGallery extends Gallery {
	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
