/*
 * with(activity) builds a popup holding one centred TextView, white on translucent black, in a
 * square of 80 dip a side. setParentView must be called before show, which places the popup at the
 * middle of that view. While the popup is already showing, show only changes the text, so repeated
 * calls during a drag do not open it again.
 */
package com.zalvoria.libsv1.list.pinyin;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;

/** Shows the letter that the side bar is touching in a square in the middle of the parent view. */
public class PinYinPopupWindow {

	private final PopupWindow mPopupWindow;
	private final TextView mLetterView;
	private View mParentView;

	private PinYinPopupWindow(Activity activity) {
		mLetterView = new TextView(activity);
		mLetterView.setGravity(Gravity.CENTER);
		mLetterView.setTextSize(40);
		mLetterView.setTextColor(Color.WHITE);
		mLetterView.setBackgroundColor(0x99000000);
		// 80 dip is converted to pixels once and used for both sides, which keeps the window
		// square.
		int size = DeviceUtil.dip2px(80);
		mPopupWindow = new PopupWindow(mLetterView, size, size);
	}

	public static PinYinPopupWindow with(Activity activity) {
		return new PinYinPopupWindow(activity);
	}

	public PinYinPopupWindow setParentView(View parentView) {
		mParentView = parentView;
		return this;
	}

	void show(String letter) {
		mLetterView.setText(letter);
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
		}
	}

	void dismiss() {
		mPopupWindow.dismiss();
	}
}
