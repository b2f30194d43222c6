/*
 * Global.loadCinemaConfig calls onPrevious before its request and reports the outcome through
 * onComplete or onCancelled.
 */
package com.quanonix.ticket.listener;

/**
 * 类说明：后台服务调用的回调：开始前、完成、失败
 */
public interface ServiceCallback {
	void onPrevious();

	void onComplete(Object result);

	void onCancelled(Exception e);
}
