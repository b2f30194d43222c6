/*
 * Passes the marker drawable and map view to Baidu's ItemizedOverlay; the point and context
 * arguments are not stored here.
 */
package com.quanonix.ticket.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 类说明：地图上标注位置的图层，标记为marker
 */
public class PositionOverlay extends ItemizedOverlay<OverlayItem> {
	public PositionOverlay(Drawable marker, MapView mapView, GeoPoint point, Context context) {
		super(marker, mapView);
	}
}
