/*
 * Static film queries built like CinemaService's: WebServiceUtil.request with name/value pairs,
 * then parse or parseList into Film or FilmConfig. qryUniqueFilmSimpleDetail also writes the raw
 * reply of a successful lookup to disk.
 */
package com.quanonix.ticket.service;

import com.quanonix.ticket.model.Film;
import com.quanonix.ticket.model.FilmConfig;
import com.quanonix.ticket.util.FileUtil;
import com.quanonix.ticket.webservice.WebServiceUtil;

import java.io.File;
import java.util.List;

/**
 * 类说明：影片相关的服务器调用
 */
public class FilmService {

	/**
	 * 按条件查询影片，searchKey与searchValue按位置对应，以";"分隔
	 */
	public static List<Film> qrySearchUniqueFilm(String searchKey, String searchValue) throws Exception {
		return WebServiceUtil.parseList(WebServiceUtil.request("qrySearchUniqueFilm",
				"searchKey", searchKey, "searchValue", searchValue), Film.class);
	}

	/**
	 * 影片设定，configType为"DA"时返回放映日期
	 */
	public static FilmConfig qryUniqueFilmConfig(String filmId, String configType) throws Exception {
		return WebServiceUtil.parse(WebServiceUtil.request("qryUniqueFilmConfig",
				"filmId", filmId, "configType", configType), FilmConfig.class);
	}

	/**
	 * 影片详情，成功时写入FilmDetailActivity读取的缓存文件
	 */
	public static Film qryUniqueFilmSimpleDetail(String filmId) throws Exception {
		String xml = WebServiceUtil.request("qryUniqueFilmSimpleDetail", "filmId", filmId);
		Film film = parserUniqueFilmSimpleDetail(xml);
		// A non-"0" result is still returned to the caller but is not cached.
		if ("0".equals(film.getResult())) {
			// The file name is only filmId's hashCode as a string, e.g.
			// String.valueOf("F1".hashCode()), in the same directory that CinemaService uses for
			// seat plans.
			FileUtil.saveFileString(new File(FileUtil.getSavePath("/FINIXX/fileCache"), String.valueOf(filmId.hashCode())), xml);
		}
		return film;
	}

	public static Film parserUniqueFilmSimpleDetail(String xml) {
		return WebServiceUtil.parse(xml, Film.class);
	}
}
