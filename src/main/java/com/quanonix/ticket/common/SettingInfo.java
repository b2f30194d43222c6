/*
 * Stores one preference, whether seat-selection tips are shown, in the private "setting_info" file
 * behind a lazily created singleton; reads default to true and writes are committed synchronously.
 */
package com.quanonix.ticket.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类说明：用户设定，选座提示默认显示
 */
public class SettingInfo {
	private static SettingInfo instance;
	private final SharedPreferences preferences;

	private SettingInfo(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("setting_info", Context.MODE_PRIVATE);
	}

	public static synchronized SettingInfo getInstance(Context context) {
		if (instance == null) {
			instance = new SettingInfo(context);
		}
		return instance;
	}

	public boolean getSeatTips() {
		return preferences.getBoolean("seatTips", true);
	}

	public void setSeatTips(boolean show) {
		preferences.edit().putBoolean("seatTips", show).commit();
	}
}
