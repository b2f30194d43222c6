/*
 * Static accessors over one private preferences file, "ticket_settings", opened from the given
 * context on each call. Each setter uses commit, which writes synchronously, so the value is
 * stored when the call returns. Each getter supplies its own default when the key is absent.
 */
package com.quanonix.ticket.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类说明：本地设置的保存与读取
 */
public class SharedPreferencesService {
	private static final String NAME = "ticket_settings";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 电影浏览模式，默认0（自动模式）
	 */
	public static int getFilmMode(Context context) {
		return getPreferences(context).getInt("filmMode", 0);
	}

	public static void setFilmMode(Context context, int mode) {
		getPreferences(context).edit().putInt("filmMode", mode).commit();
	}

	/**
	 * 当前城市，默认""
	 */
	public static String getLocal(Context context) {
		// FilmListFragment appends this value as the last part of its film search value.
		return getPreferences(context).getString("local", "");
	}

	/**
	 * 1-5号厅3D提示，默认显示
	 */
	public static boolean getShowseatNotic(Context context) {
		return getPreferences(context).getBoolean("showseatNotic", true);
	}

	public static void saveShowseatNotic(Context context, boolean show) {
		getPreferences(context).edit().putBoolean("showseatNotic", show).commit();
	}

	/**
	 * 6、7号厅3D提示，默认显示
	 */
	public static boolean getShowseatNoticEx(Context context) {
		return getPreferences(context).getBoolean("showseatNoticEx", true);
	}

	public static void saveShowseatNoticEx(Context context, boolean show) {
		getPreferences(context).edit().putBoolean("showseatNoticEx", show).commit();
	}
}
