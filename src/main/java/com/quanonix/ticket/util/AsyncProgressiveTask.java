/*
 * Wraps AsyncTaskEx with a progress dialog opened in onPreExecute and closed on failure before the
 * base class shows its toast. On success the dialog stays open until a subclass calls
 * dismissProgressDialog.
 */
package com.quanonix.ticket.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 类说明：带进度对话框的后台任务，publishProgress设置对话框文字，失败时关闭对话框并提示
 */
public abstract class AsyncProgressiveTask<Params, Result> extends AsyncTaskEx<Params, String, Result> {
	private ProgressDialog progressDialog;

	public AsyncProgressiveTask(Context context) {
		super(context, true);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, null, "正在加载...", true, false);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (progressDialog != null) {
			progressDialog.setMessage(values[0]);
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes a second dismiss, or a later progress update, do nothing.
			progressDialog = null;
		}
	}

	@Override
	protected void onCancelled(Exception e) {
		dismissProgressDialog();
		super.onCancelled(e);
	}
}
