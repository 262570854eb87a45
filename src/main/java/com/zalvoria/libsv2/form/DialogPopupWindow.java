/*
 * Inflates its layout from the application context, so no Activity is needed until showInView, and
 * builds the four text views and one full-screen focusable PopupWindow once in the constructor.
 * The setters only change a text or the stored listener and return this, so they chain in any
 * order, before or after showing. The OK listener is read when the button is tapped, so onOK can
 * be set or replaced after the buttons are wired.
 */
package com.zalvoria.libsv2.form;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv2.R;

/**
 * A question over the whole screen with two buttons: title(..).message(..).ok(..).cancel(..)
 * .onOK(listener).showInView(anyViewOfTheScreen). Either button closes it; OK then calls onOK.
 */
public class DialogPopupWindow {

	private final PopupWindow mPopup;
	private final TextView mTitle;
	private final TextView mMessage;
	private final TextView mOk;
	private final TextView mCancel;
	/**
	 * Null until onOK is called; with it null the OK button only closes the popup.
	 */
	private View.OnClickListener mOnOK;

	public DialogPopupWindow() {
		View content = LayoutInflater.from(AppMain.getApp()).inflate(R.layout.libsv2_dialog_popup_window, null);
		mTitle = (TextView) content.findViewById(R.id.dialog_title);
		mMessage = (TextView) content.findViewById(R.id.dialog_message);
		mOk = (TextView) content.findViewById(R.id.dialog_ok);
		mCancel = (TextView) content.findViewById(R.id.dialog_cancel);
		// MATCH_PARENT both ways lets the dimmed backdrop cover the screen, and the last argument
		// makes the popup focusable so it takes input while open.
		mPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Alpha 0x80 of 0xFF dims what lies under the dialog to about half.
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.argb(0x80, 0, 0, 0)));
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
			}
		});
		mOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling the listener, so the listener runs with this popup
				// already closed.
				mPopup.dismiss();
				if (mOnOK != null) {
					mOnOK.onClick(v);
				}
			}
		});
	}

	public DialogPopupWindow title(String title) {
		mTitle.setText(title);
		return this;
	}

	public DialogPopupWindow message(String message) {
		mMessage.setText(message);
		return this;
	}

	public DialogPopupWindow ok(String text) {
		mOk.setText(text);
		return this;
	}

	public DialogPopupWindow cancel(String text) {
		mCancel.setText(text);
		return this;
	}

	public DialogPopupWindow onOK(View.OnClickListener listener) {
		mOnOK = listener;
		return this;
	}

	/**
	 * Setting a click listener on a returned button replaces the one set in the constructor, and
	 * with it the dismiss.
	 */
	public TextView okButton() {
		return mOk;
	}

	public TextView cancelButton() {
		return mCancel;
	}

	/**
	 * The view only supplies the window to show over; CENTER with zero offsets places the
	 * full-screen content over it.
	 */
	public void showInView(View view) {
		mPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
}
