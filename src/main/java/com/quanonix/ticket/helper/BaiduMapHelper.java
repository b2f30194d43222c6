/*
 * One static map manager, replaced by each initBaiduMap call.
 */
package com.quanonix.ticket.helper;

import com.baidu.mapapi.BMapManager;

/**
 * 类说明：地图管理器，全应用共用一个
 */
public class BaiduMapHelper {
	public static BMapManager mBMapManager;

	public static void initBaiduMap() {
		mBMapManager = new BMapManager();
	}
}
