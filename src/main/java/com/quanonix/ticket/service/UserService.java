/*
 * User queries sent through WebServiceUtil: the cinemas a user has bought tickets at, and a login
 * that returns a User with a result status.
 */
package com.quanonix.ticket.service;

import com.quanonix.ticket.model.Cinema;
import com.quanonix.ticket.model.User;
import com.quanonix.ticket.webservice.WebServiceUtil;

import java.util.List;

/**
 * 类说明：用户相关的服务器调用
 */
public class UserService {

	/**
	 * 用户购过票的影院，最多count个
	 */
	public static List<Cinema> phoneUserFavoriteCinema(String userName, String count) throws Exception {
		// count travels as a caller-supplied string, unlike phoneLockSeat, which converts an int.
		return WebServiceUtil.parseList(WebServiceUtil.request("phoneUserFavoriteCinema",
				"userName", userName, "count", count), Cinema.class);
	}

	public static User login(String userName, String password) throws Exception {
		return WebServiceUtil.parse(WebServiceUtil.request("login",
				"userName", userName, "password", password), User.class);
	}
}
