/* Stand-in for the map SDK (not served): a plain renderer stand-in that keeps center, zoom, overlays and its listener. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Moves the map: keeps the center and the zoom level. */
public class MapController {
	GeoPoint center;
	float zoom;

	public void enableClick(boolean enable) {
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
