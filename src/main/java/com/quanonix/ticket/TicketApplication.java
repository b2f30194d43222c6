/*
 * Runs once per process before any activity starts, so WebServiceUtil is set up before the first
 * service call.
 */
package com.quanonix.ticket;

import android.app.Application;

import com.quanonix.ticket.webservice.WebServiceUtil;

/**
 * 类说明：应用启动时读取服务器地址设定（server_url）
 */
public class TicketApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		WebServiceUtil.init(this);
	}
}
