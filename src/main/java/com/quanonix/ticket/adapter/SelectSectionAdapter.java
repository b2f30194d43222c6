/*
 * Shows each section name string as a one-line row, using the string itself as the text.
 */
package com.quanonix.ticket.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 类说明：影厅区域名称列表
 */
public class SelectSectionAdapter extends ArrayAdapter<String> {
	public SelectSectionAdapter(Context context, List<String> groups) {
		super(context, android.R.layout.simple_list_item_1, groups);
	}
}
