/*
 * Two standalone queries, both parsed from a WebServiceUtil reply: geocoding an address into a
 * LocationObject, and fetching the app-wide AppConfig, which takes no parameters.
 */
package com.quanonix.ticket.service;

import com.quanonix.ticket.model.AppConfig;
import com.quanonix.ticket.model.LocationObject;
import com.quanonix.ticket.webservice.WebServiceUtil;

/**
 * 类说明：其他服务器调用
 */
public class OtherService {

	/**
	 * 地址的经纬度，找不到时经纬度为null
	 */
	public static LocationObject getAddressLatAndLongitude(String address) throws Exception {
		return WebServiceUtil.parse(WebServiceUtil.request("getAddressLatAndLongitude", "address", address),
				LocationObject.class);
	}

	public static AppConfig qryAppConfig() throws Exception {
		return WebServiceUtil.parse(WebServiceUtil.request("qryAppConfig"), AppConfig.class);
	}
}
