/* Stand-in for the map SDK (not served): a plain renderer stand-in that keeps center, overlays and its listener. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Moves the map: keeps the center. */
public class MapController {
	GeoPoint center;

	public void enableClick(boolean enable) {
	}

	public void setZoom(float zoom) {
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
