/*
 * Event parameter names for analytics; each constant's value equals its own name.
 */
package com.quanonix.ticket.umeng.analytics;

/**
 * 类说明：友盟统计事件的参数值
 */
public class AnalyticParamValue {
	public static final String click_orderfilm = "click_orderfilm";
	public static final String click_seat_lockfail = "click_seat_lockfail";
}
