/* Stand-in for the map SDK (not served): a plain renderer stand-in that keeps center, overlays and its listener. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

/** An overlay of items drawn with one marker. */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	public ItemizedOverlay(Drawable marker, MapView mapView) {
	}

	public void addItem(Item item) {
	}
}
