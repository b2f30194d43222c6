/* Stand-in for the map SDK (not served): a plain renderer stand-in that keeps center, zoom, overlays and its listener. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A marked point with a title. */
public class OverlayItem {
	private final String title;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
