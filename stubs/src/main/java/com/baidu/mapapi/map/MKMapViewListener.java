/* Stand-in for the map SDK (not served): a plain renderer stand-in that keeps center, overlays and its listener. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapMoveFinish();

	void onGetCurrentMap(Bitmap b);

	void onMapAnimationFinish();

	void onClickMapPoi(MapPoi mapPoiInfo);

	void onMapLoadFinish();
}
