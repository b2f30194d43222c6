/*
 * Static helpers shared across screens: a single loading dialog, emptiness checks, toasts, number
 * parsing, show-time checks against the device clock, date formatting, and a two-button dialog
 * that forwards the choice to NormalDialogCallback. The loading dialog lives in a static field, so
 * a new one replaces the old one and both showing and cancelling belong on the UI thread.
 */
package com.quanonix.ticket.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.quanonix.ticket.listener.NormalDialogCallback;
import com.quanonix.ticket.model.Show;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * 类说明：界面与日期的常用方法。场次日期为"yyyy-MM-dd"，时间为"HH:mm"
 */
public class AndroidUtil {
	private static ProgressDialog loadingDialog;

	public static void ShowLoadingDialog(Context context, String message, boolean cancelable) {
		// Dismissing first keeps at most one loading dialog on screen; otherwise the old one would
		// stay shown with no reference left to close it.
		cancellLoadingDialog();
		loadingDialog = ProgressDialog.show(context, null, message, true, cancelable);
	}

	public static void cancellLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Clearing the field makes a second cancel call do nothing.
			loadingDialog = null;
		}
	}

	/**
	 * null、空字符串与空集合都算空
	 */
	public static boolean isEmpty(Object o) {
		return o == null || (o instanceof String && ((String) o).length() == 0)
				|| (o instanceof Collection && ((Collection<?>) o).isEmpty());
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static Double stringChangeNum(String s) {
		// Surrounding spaces are trimmed, e.g. " 35.5 " gives 35.5; null throws
		// NullPointerException and other text throws NumberFormatException.
		return Double.valueOf(s.trim());
	}

	/**
	 * 场次的放映时间，"yyyy-MM-dd HH:mm"
	 */
	public static String getShowDateTime(Show show) {
		return show.getDate() + " " + show.getTime();
	}

	/**
	 * 场次尚未开始时为true
	 */
	public static boolean checkDateTime(String showTime) {
		return checkShowTime(showTime, "0");
	}

	/**
	 * 距开场还有多于limitMinutes分钟时为true；时间无法识别时为false
	 */
	public static boolean checkShowTime(String showTime, String limitMinutes) {
		try {
			Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(showTime);
			// A null or empty limit means zero; e.g. "15" gives 15 × 60000 = 900000 ms. A
			// non-numeric limit throws NumberFormatException, which propagates to the caller.
			long limit = isEmpty(limitMinutes) ? 0 : Long.parseLong(limitMinutes) * DateUtils.MINUTE_IN_MILLIS;
			// Worked case: a show 20 minutes away gives 1200000 ms, so limit "15" returns true and
			// limit "30" returns false; uses the device clock and default time zone.
			return time.getTime() - System.currentTimeMillis() > limit;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * 今天之后第days天的日期，"yyyy-MM-dd"
	 */
	public static String getDateFormat(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries past a month's or year's end into the next one, and negative days
		// count backwards.
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * "2026-12-17"显示为"12月17日"，无法识别时原样返回
	 */
	public static String formateDateToString(String date) {
		try {
			// SimpleDateFormat parses leniently by default, so an out-of-range month or day rolls
			// over rather than failing, and text after the date is ignored.
			return new SimpleDateFormat("MM月dd日").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	public static void showNormalDialog(Context context, String message, String positive, String negative,
			final NormalDialogCallback callback) {
		// Each button runs its callback method, and AlertDialog then closes the dialog itself.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.Positive();
					}
				}).setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.Negative();
					}
				}).show();
	}
}
