/*
 * Shows a full-screen modal popup that dims the screen and lists actions, each a TextView appended
 * to mActions. A tap on the backdrop or on the cancel view only closes the popup. An action's tap
 * closes it and then calls the listener with the action's item and the index it got when added.
 * The listener is read at tap time, so setOnItemClickListener may come before or after the
 * addAction calls.
 */
package com.zalvoria.libsv1.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.libsv1.R;

/**
 * A list of actions over the bottom of the screen, with 取消 below them: addAction(..) for each,
 * setOnItemClickListener(..), showInView(anyViewOfTheScreen). A tap closes it; an action's tap
 * then tells the listener its position.
 */
public class DataPopupWindow {

	public interface OnItemClickListener {
		void onItemClick(DataPopupWindow popupWindow, DataPopupItem item, int position);
	}

	/** One action of the list. */
	public static class DataPopupItem {
		public final String title;

		public DataPopupItem(String title) {
			this.title = title;
		}
	}

	private final PopupWindow mPopup;
	private final LinearLayout mActions;
	private OnItemClickListener mListener;

	public DataPopupWindow(Context context) {
		// Inflated with a null parent, so the size comes from the PopupWindow below and not from
		// the layout's root.
		View content = LayoutInflater.from(context).inflate(R.layout.libsv1_data_popup_window, null);
		mActions = (LinearLayout) content.findViewById(R.id.popup_actions);
		// Both sizes are MATCH_PARENT so the backdrop covers the whole screen; the last argument
		// makes the popup focusable.
		mPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Alpha 0x80 is 128 of 255, a black about half opaque over the screen beneath.
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.argb(0x80, 0, 0, 0)));
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
			}
		};
		// The content root fills the popup, so a tap that no child handles closes it.
		content.setOnClickListener(dismiss);
		content.findViewById(R.id.popup_cancel).setOnClickListener(dismiss);
	}

	public DataPopupWindow addAction(String title) {
		final DataPopupItem item = new DataPopupItem(title);
		// Taken before addView, so in an initially empty mActions the first action gets 0, the
		// second 1, and so on.
		final int position = mActions.getChildCount();
		TextView action = (TextView) LayoutInflater.from(mActions.getContext())
				.inflate(R.layout.libsv1_data_popup_item, mActions, false);
		action.setText(title);
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is already closed when the listener runs.
				mPopup.dismiss();
				if (mListener != null) {
					mListener.onItemClick(DataPopupWindow.this, item, position);
				}
			}
		});
		mActions.addView(action);
		// Returns this so calls can be chained: addAction("a").addAction("b").
		return this;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public void showInView(View view) {
		// The view only supplies the window to attach to; zero offsets put the popup at the bottom
		// edge.
		mPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
}
