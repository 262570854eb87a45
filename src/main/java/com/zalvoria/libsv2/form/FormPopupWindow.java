/*
 * Builds the same dimmed full-screen popup as DialogPopupWindow around an EditText, but leaves the
 * buttons unwired. With no onOK or onCancel listener a tap does nothing, and neither button closes
 * the popup on its own; it stays up until dismiss() is called. So an OK listener can read
 * inputText(), check it, and call dismiss() only when it accepts the value, leaving the window
 * open otherwise.
 */
package com.zalvoria.libsv2.form;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv2.R;

/**
 * A line of input over the whole screen with two buttons: inputText(..).inputHintText(..)
 * .title(..).ok(..).cancel(..).onOK(..).onCancel(..).showInView(anyViewOfTheScreen). The buttons
 * call their listeners, which read inputText() and dismiss() it.
 */
public class FormPopupWindow {

	private final PopupWindow mPopup;
	private final TextView mTitle;
	private final EditText mInput;
	private final TextView mOk;
	private final TextView mCancel;

	public FormPopupWindow() {
		View content = LayoutInflater.from(AppMain.getApp()).inflate(R.layout.libsv2_form_popup_window, null);
		mTitle = (TextView) content.findViewById(R.id.dialog_title);
		mInput = (EditText) content.findViewById(R.id.dialog_input);
		mOk = (TextView) content.findViewById(R.id.dialog_ok);
		mCancel = (TextView) content.findViewById(R.id.dialog_cancel);
		// Focusable (the last argument) so the EditText can take focus and keyboard input while
		// the popup is open.
		mPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Half-transparent black (alpha 0x80) dims the screen behind the popup.
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.argb(0x80, 0, 0, 0)));
	}

	/**
	 * Prefills the field; the user's typing then replaces or extends it.
	 */
	public FormPopupWindow inputText(String text) {
		mInput.setText(text);
		return this;
	}

	/**
	 * Reads the field as it is at the moment of the call, so listeners see what the user typed.
	 */
	public String inputText() {
		return mInput.getText().toString();
	}

	public FormPopupWindow inputHintText(String hint) {
		mInput.setHint(hint);
		return this;
	}

	public FormPopupWindow title(String title) {
		mTitle.setText(title);
		return this;
	}

	public FormPopupWindow ok(String text) {
		mOk.setText(text);
		return this;
	}

	public FormPopupWindow cancel(String text) {
		mCancel.setText(text);
		return this;
	}

	/**
	 * Replaces any earlier OK listener; the view handed to it is the button, not the popup, so the
	 * listener needs this object to call dismiss().
	 */
	public FormPopupWindow onOK(View.OnClickListener listener) {
		mOk.setOnClickListener(listener);
		return this;
	}

	public FormPopupWindow onCancel(View.OnClickListener listener) {
		mCancel.setOnClickListener(listener);
		return this;
	}

	public void showInView(View view) {
		mPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * The only path in this class that closes the popup.
	 */
	public void dismiss() {
		mPopup.dismiss();
	}
}
