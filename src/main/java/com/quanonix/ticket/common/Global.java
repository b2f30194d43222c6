/*
 * Holds the current cinema's config for the whole app in a lazily created singleton.
 * loadCinemaConfig runs CinemaService.qryCinemaConfig inside an AsyncTaskEx. It calls the
 * callback's onPrevious before the request, then either onComplete with the reply or onCancelled
 * with the exception. The field it fills is what getCinemaConfig hands out.
 */
package com.quanonix.ticket.common;

import android.content.Context;

import com.quanonix.ticket.listener.ServiceCallback;
import com.quanonix.ticket.model.Cinema;
import com.quanonix.ticket.model.CinemaConfig;
import com.quanonix.ticket.service.CinemaService;
import com.quanonix.ticket.util.AsyncTaskEx;

/**
 * 类说明：全局数据：当前影院的设定
 */
public class Global {
	private static Global instance;
	private final Context context;
	private CinemaConfig cinemaConfig;

	private Global(Context context) {
		// Keeps the application context, so this process-long singleton does not keep hold of
		// whatever activity the first caller passed in.
		this.context = context.getApplicationContext();
	}

	public static synchronized Global sharedGlobal(Context context) {
		if (instance == null) {
			instance = new Global(context);
		}
		return instance;
	}

	/**
	 * 当前影院的设定，成功加载（result为"0"）后才有
	 */
	public CinemaConfig getCinemaConfig() {
		return cinemaConfig;
	}

	/**
	 * 加载影院设定，成功时保存为当前设定；结果交给callback
	 */
	public void loadCinemaConfig(final Cinema cinema, final ServiceCallback callback) {
		new AsyncTaskEx<Void, Void, CinemaConfig>(context, false) {
			@Override
			protected void onPreExecute() {
				callback.onPrevious();
			}

			@Override
			protected CinemaConfig doInBackground(Void... params) throws Exception {
				return CinemaService.qryCinemaConfig(cinema.getId(), cinema.getLinkId());
			}

			@Override
			protected void onPostExecute(CinemaConfig result) {
				// A null or non-"0" reply leaves the previous config in place, yet the callback
				// still receives the raw result, which may be null.
				if (result != null && "0".equals(result.getResult())) {
					cinemaConfig = result;
				}
				callback.onComplete(result);
			}

			@Override
			protected void onCancelled(Exception e) {
				callback.onCancelled(e);
			}
		}.execute();
	}
}
