/*
 * Holds static state that every screen reads. UserLoginActivity sets the login user, and
 * MainActivity sets the location and the app config.
 */
package com.quanonix.ticket;

import com.quanonix.ticket.model.AppConfig;
import com.quanonix.ticket.model.LocationObject;
import com.quanonix.ticket.model.User;

/**
 * 类说明：本次运行的会话信息：登录用户、应用设定、用户位置
 */
public class SessionManager {
	/**
	 * Stays null until MainActivity's background config load posts its result, so readers must
	 * allow for null.
	 */
	public static AppConfig appConfig;
	private static User loginUser;
	private static LocationObject userLocation;

	public static User getLoginUser() {
		return loginUser;
	}

	public static void setLoginUser(User user) {
		loginUser = user;
	}

	public static LocationObject getUserLocation() {
		return userLocation;
	}

	public static void setUserLocation(LocationObject location) {
		userLocation = location;
	}
}
