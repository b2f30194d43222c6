/*
 * Static wrappers that each send one named request through WebServiceUtil.request, passing
 * parameter names and values in alternating order. The reply is mapped to a model with parse or
 * parseList. Every method is declared to throw Exception, and Global, for one, runs
 * qryCinemaConfig inside an AsyncTaskEx background step. qryCinemaSeat also writes a successful
 * reply to a cache file.
 */
package com.quanonix.ticket.service;

import com.quanonix.ticket.model.Cinema;
import com.quanonix.ticket.model.CinemaConfig;
import com.quanonix.ticket.model.Message;
import com.quanonix.ticket.model.SeatLock;
import com.quanonix.ticket.model.SeatPlan;
import com.quanonix.ticket.model.Show;
import com.quanonix.ticket.model.ShowSeats;
import com.quanonix.ticket.util.FileUtil;
import com.quanonix.ticket.webservice.WebServiceUtil;

import java.io.File;
import java.util.List;

/**
 * 类说明：影院、场次与座位相关的服务器调用
 */
public class CinemaService {

	/**
	 * 按条件查询场次，searchKey与searchValue按位置对应，以";"分隔
	 */
	public static List<Show> qrySearchShow(String searchKey, String searchValue) throws Exception {
		return WebServiceUtil.parseList(WebServiceUtil.request("qrySearchShow",
				"searchKey", searchKey, "searchValue", searchValue), Show.class);
	}

	/**
	 * 放映该影片的影院
	 */
	public static List<Cinema> qryFilmCinema(String filmId) throws Exception {
		return WebServiceUtil.parseList(WebServiceUtil.request("qryFilmCinema", "filmId", filmId), Cinema.class);
	}

	public static CinemaConfig qryCinemaConfig(String cinemaId, String linkId) throws Exception {
		return WebServiceUtil.parse(WebServiceUtil.request("qryCinemaConfig",
				"cinemaId", cinemaId, "linkId", linkId), CinemaConfig.class);
	}

	/**
	 * 影厅座位图，成功时写入SelectSeatActivity读取的缓存文件（文件名为影院Id、linkId、影厅Id连接后的hashCode）
	 */
	public static SeatPlan qryCinemaSeat(String cinemaId, String linkId, String hallId, String date) throws Exception {
		// The raw XML is kept so the exact reply, not a rebuilt SeatPlan, is what lands in the
		// cache.
		String xml = WebServiceUtil.request("qryCinemaSeat", "cinemaId", cinemaId, "linkId", linkId,
				"hallId", hallId, "date", date);
		SeatPlan seatPlan = parserQryCinemaSeat(xml);
		// Only a "0" result is written, so a failed reply never overwrites a cached plan.
		if ("0".equals(seatPlan.getResult())) {
			// The date is not part of the name, so every date for the same cinema, link and hall
			// shares one file; e.g. "C1"+"L1"+"H2" gives "C1L1H2", stored as
			// String.valueOf("C1L1H2".hashCode()), which may start with "-" since hashCode can be
			// negative.
			String fileName = cinemaId + linkId + hallId;
			FileUtil.saveFileString(new File(FileUtil.getSavePath("/FINIXX/fileCache"), String.valueOf(fileName.hashCode())), xml);
		}
		return seatPlan;
	}

	/**
	 * Applies the same mapping as the live path above, so XML saved by it parses the same way.
	 */
	public static SeatPlan parserQryCinemaSeat(String xml) {
		return WebServiceUtil.parse(xml, SeatPlan.class);
	}

	/**
	 * 场次已售座位，按区域列出
	 */
	public static ShowSeats qrySoldSeat(String cinemaId, String linkId, String hallId, String sectionId,
			String filmId, String showSeqNo, String date, String time) throws Exception {
		return WebServiceUtil.parse(WebServiceUtil.request("qrySoldSeat", "cinemaId", cinemaId, "linkId", linkId,
				"hallId", hallId, "sectionId", sectionId, "filmId", filmId, "showSeqNo", showSeqNo,
				"date", date, "time", time), ShowSeats.class);
	}

	/**
	 * 锁定座位，seatIds为"行Id:列Id"以"|"分隔
	 */
	public static SeatLock phoneLockSeat(String userName, String orderNo, int count, String cinemaId,
			String linkId, String hallId, String sectionId, String filmId, String showSeqNo, String date,
			String time, String seatIds) throws Exception {
		// count is sent as its decimal string; e.g. two seats in row 3 give seatIds "3:5|3:6" with
		// count 2.
		return WebServiceUtil.parse(WebServiceUtil.request("phoneLockSeat", "userName", userName,
				"orderNo", orderNo, "count", String.valueOf(count), "cinemaId", cinemaId, "linkId", linkId,
				"hallId", hallId, "sectionId", sectionId, "filmId", filmId, "showSeqNo", showSeqNo,
				"date", date, "time", time, "seatIds", seatIds), SeatLock.class);
	}

	/**
	 * 释放用户在该影院锁定的座位
	 */
	public static Message phoneUnlockSeat(String userName, String cinemaId, String linkId) throws Exception {
		return WebServiceUtil.parse(WebServiceUtil.request("phoneUnlockSeat", "userName", userName,
				"cinemaId", cinemaId, "linkId", linkId), Message.class);
	}

	/**
	 * 订单支付完成：订单锁定的座位成为已售
	 */
	public static Message phonePayOrder(String userName, String orderNo) throws Exception {
		return WebServiceUtil.parse(WebServiceUtil.request("phonePayOrder", "userName", userName,
				"orderNo", orderNo), Message.class);
	}
}
