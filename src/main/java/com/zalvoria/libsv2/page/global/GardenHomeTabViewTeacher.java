package com.zalvoria.libsv2.page.global;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvoria.libsv2.R;

/**
 * The kindergarten home's bottom tabs (index, news and activities, messages, mine): a tap selects
 * the tab and tells the listener its id; the messages tab carries the new-message badge.
 */
public class GardenHomeTabViewTeacher extends LinearLayout implements View.OnClickListener {

	public interface onHomeTabClickListener {
		void onHomeTabClick(int viewID);
	}

	/**
	 * The first id is the tab selected at start. Every id has to exist in the inflated layout.
	 */
	private static final int[] TABS = {R.id.garden_home_tabhost_indexhome, R.id.garden_home_tabhost_activities,
			R.id.garden_home_tabhost_message, R.id.garden_home_tabhost_log};

	private onHomeTabClickListener mListener;

	public GardenHomeTabViewTeacher(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.libsv2_garden_home_tab_view, this, true);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		// The index tab starts selected without the listener being told.
		findViewById(TABS[0]).setSelected(true);
	}

	public void setOnHomeTabClickListener(onHomeTabClickListener listener) {
		mListener = listener;
	}

	public void setMessagePop(boolean isNew) {
		// false hides the badge and frees its space.
		findViewById(R.id.garden_home_tab_message_pop).setVisibility(isNew ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v) {
		for (int id : TABS) {
			// Exactly one tab ends up selected, the tapped one.
			findViewById(id).setSelected(id == v.getId());
		}
		if (mListener != null) {
			// Reports the tapped tab's id, also when it was already selected.
			mListener.onHomeTabClick(v.getId());
		}
	}
}
