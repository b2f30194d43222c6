/*
 * Turns the server's seat-lock and order result codes 101 to 104 into fixed messages. Any other
 * code becomes "错误码：" followed by the code, for example "105" gives "错误码：105".
 */
package com.quanonix.ticket.common;

/**
 * 类说明：服务器结果码对应的提示
 */
public class AppMessage {
	public static String getAppMessage(String result) {
		if ("101".equals(result)) {
			return "锁座参数有误";
		} else if ("102".equals(result)) {
			return "座位已售出";
		} else if ("103".equals(result)) {
			return "座位已被他人锁定";
		} else if ("104".equals(result)) {
			return "订单不存在或已过期";
		}
		return "错误码：" + result;
	}
}
