/*
 * Inflates the share layout once in the constructor and shows it full width at the bottom of the
 * host window. onClick tells the buttons apart only by comparing with the send button, so any
 * other view passed back, cancel included, just dismisses the popup.
 */
package com.quanonix.ticket.helper.share;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quanonix.ticket.coastalcity.R;

/**
 * 类说明：分享弹出框。按钮的点击交给页面（页面须实现View.OnClickListener），页面再交回onClick
 */
public class SharePopup {
	private final Activity activity;
	private final String url, content;
	private final PopupWindow popupWindow;
	private final View shareButton;

	public SharePopup(Activity activity, String url, String content) {
		this.activity = activity;
		this.url = url;
		this.content = content;
		View view = activity.getLayoutInflater().inflate(R.layout.share_popup, null);
		shareButton = view.findViewById(R.id.shareSend);
		// The cast throws ClassCastException when the activity does not implement
		// View.OnClickListener.
		shareButton.setOnClickListener((View.OnClickListener) activity);
		view.findViewById(R.id.shareCancel).setOnClickListener((View.OnClickListener) activity);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void showPopup() {
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 分享按钮经系统的分享选择发送影片名与图片地址，取消按钮只关闭弹出框
	 */
	public void onClick(View v) {
		if (v == shareButton) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// Text is content, one space, then url; with a null url, content "Title" sends "Title
			// " with the trailing space kept.
			intent.putExtra(Intent.EXTRA_TEXT, content + " " + (url == null ? "" : url));
			activity.startActivity(Intent.createChooser(intent, "分享到"));
		}
		popupWindow.dismiss();
	}
}
