/* Stand-in for the map SDK (not served): a plain renderer stand-in that keeps center, overlays and its listener. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A point of interest that the user tapped. */
public class MapPoi {
	public String strText;
	public GeoPoint geoPt;
}
