/*
 * Each method sends one request and maps the reply through WebServiceUtil.parse, to Magazines or
 * FilmTops, passing searchKey and searchValue through unchanged. For example, searchValue "20;10;"
 * followed by a type asks for ten items starting at index 20.
 */
package com.quanonix.ticket.service;

import com.quanonix.ticket.model.FilmTops;
import com.quanonix.ticket.model.Magazines;
import com.quanonix.ticket.webservice.WebServiceUtil;

/**
 * 类说明：剧场频道（电子期刊、影片排行）的服务器调用，searchValue为"起始序号;条数;类型"
 */
public class TheatreDataParser {

	public static Magazines qryTheaterMagazine(String searchKey, String searchValue) throws Exception {
		return WebServiceUtil.parse(WebServiceUtil.request("qryTheaterMagazine",
				"searchKey", searchKey, "searchValue", searchValue), Magazines.class);
	}

	public static FilmTops qryTheaterFilmsRank(String searchKey, String searchValue) throws Exception {
		return WebServiceUtil.parse(WebServiceUtil.request("qryTheaterFilmsRank",
				"searchKey", searchKey, "searchValue", searchValue), FilmTops.class);
	}
}
