/*
 * Receives the positive or negative button choice from AndroidUtil.showNormalDialog.
 */
package com.quanonix.ticket.listener;

/**
 * 类说明：对话框按钮回调
 */
public interface NormalDialogCallback {
	void Positive();

	void Negative();
}
