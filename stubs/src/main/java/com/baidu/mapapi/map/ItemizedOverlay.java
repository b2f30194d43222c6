/* Stand-in for the map SDK (not served): a plain renderer stand-in that keeps center, zoom, overlays and its listener. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** An overlay of items drawn with one marker. */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public List<Item> getAllItem() {
		return items;
	}
}
