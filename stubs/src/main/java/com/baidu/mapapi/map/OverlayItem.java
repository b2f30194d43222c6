/* Stand-in for the map SDK (not served): a plain renderer stand-in that keeps center, overlays and its listener. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A marked point with a title. */
public class OverlayItem {
	public OverlayItem(GeoPoint point, String title, String snippet) {
	}
}
