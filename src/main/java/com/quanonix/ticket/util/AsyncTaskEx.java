/*
 * Adapts the platform AsyncTask so the work may throw. The inner Task catches any exception from
 * doInBackground and hands it back as a Failure result, then on the main thread routes it to
 * onCancelled(Exception) or passes the value to onPostExecute. All steps share the one Task
 * instance, so each AsyncTaskEx can be executed only once, as AsyncTask itself allows.
 */
package com.quanonix.ticket.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

/**
 * 类说明：后台任务，doInBackground可抛出异常，异常时结束于onCancelled(Exception)；
 * showError为true时，默认的onCancelled提示失败原因；Activity已销毁时结果与失败都不再送达
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {
	protected final Context context;
	private final boolean showError;
	private final Task task = new Task();

	/**
	 * Its result type is Object so that one channel can carry either a Result or a Failure; the
	 * cast back to Result is unchecked.
	 */
	private class Task extends AsyncTask<Params, Progress, Object> {
		void progress(Progress[] values) {
			publishProgress(values);
		}

		@Override
		protected void onPreExecute() {
			AsyncTaskEx.this.onPreExecute();
		}

		@Override
		protected Object doInBackground(Params... params) {
			try {
				return AsyncTaskEx.this.doInBackground(params);
			} catch (Exception e) {
				return new Failure(e);
			}
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			AsyncTaskEx.this.onProgressUpdate(values);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// isDestroyed exists only from API 17, so on older devices results still reach a
			// finished Activity.
			if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
				return;
			} else if (result instanceof Failure) {
				AsyncTaskEx.this.onCancelled(((Failure) result).exception);
			} else {
				AsyncTaskEx.this.onPostExecute((Result) result);
			}
		}
	}

	public AsyncTaskEx(Context context, boolean showError) {
		this.context = context;
		this.showError = showError;
	}

	@SafeVarargs
	public final void execute(Params... params) {
		// The thread-pool executor lets several tasks run at once instead of queuing behind each
		// other on the serial default.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params) throws Exception;

	@SafeVarargs
	protected final void publishProgress(Progress... values) {
		task.progress(values);
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Exception e) {
		if (showError) {
			AndroidUtil.showToast(context, "加载失败：" + e.getMessage());
		}
	}

	private static class Failure {
		final Exception exception;

		Failure(Exception exception) {
			this.exception = exception;
		}
	}
}
