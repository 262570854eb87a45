/*
 * Builds a horizontal bar of equal-width text tabs: a Builder gathers items, a selected index and
 * a listener, and into() replaces the bar's views with one TextView per item. The bar keeps those
 * views in order so setTabSelected can mark one by position; a tap marks its tab first, then
 * reports the item and position.
 */
package com.zalvoria.libsv1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.data.model.DataResult;

import java.util.ArrayList;

/**
 * A row of tabs, built with BaseTabBar.with(context).addTab(..)...into(bar). A tapped tab becomes
 * the selected one and is told to the OnItemClickListener.
 */
public class BaseTabBar extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(BaseTabBar tabBar, BaseTabBarItem item, int position);
	}

	public static class BaseTabBarItem {
		public String title;
		/**
		 * Set only by addTabItems from each row's id; tabs from addTab leave it null.
		 */
		public String titleId;
	}

	public static class Builder {
		private final ArrayList<BaseTabBarItem> mItems = new ArrayList<BaseTabBarItem>();
		/**
		 * An index outside the tabs marks none of them as selected.
		 */
		private int mSelectedIndex = 0;
		private OnItemClickListener mListener;

		public Builder addTab(String title) {
			BaseTabBarItem item = new BaseTabBarItem();
			item.title = title;
			mItems.add(item);
			return this;
		}

		/** One tab a row: its "title", with its "id" as the item's titleId. */
		public Builder addTabItems(DataResult tabs) {
			for (int i = 0; i < tabs.getItemsCount(); i++) {
				addTab(tabs.getItem(i).getString("title"));
				// The item addTab just added is the list's last, so its titleId is set there.
				mItems.get(mItems.size() - 1).titleId = tabs.getItem(i).getString("id");
			}
			return this;
		}

		public Builder setSelectedIndex(int index) {
			mSelectedIndex = index;
			return this;
		}

		public Builder setOnItemClickListener(OnItemClickListener listener) {
			mListener = listener;
			return this;
		}

		/** Puts the tabs into the bar, the selected index marked; the listener is not called. */
		public BaseTabBar into(BaseTabBar tabBar) {
			// setTabs must come first: setTabSelected only reaches tab views that already exist.
			tabBar.setTabs(mItems, mListener);
			tabBar.setTabSelected(mSelectedIndex);
			return tabBar;
		}
	}

	private final ArrayList<TextView> mTabViews = new ArrayList<TextView>();

	public BaseTabBar(Context context) {
		super(context);
	}

	public BaseTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static Builder with(Context context) {
		return new Builder();
	}

	private void setTabs(final ArrayList<BaseTabBarItem> items, final OnItemClickListener listener) {
		// Clearing both keeps a second into() from adding to the old tabs.
		removeAllViews();
		mTabViews.clear();
		setOrientation(HORIZONTAL);
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(items.get(i).title);
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener then finds the bar already showing the new selection.
					setTabSelected(position);
					if (listener != null) {
						listener.onItemClick(BaseTabBar.this, items.get(position), position);
					}
				}
			});
			// Width 0 with weight 1 splits the row evenly, e.g. three tabs in a 300px bar get
			// 100px each.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			mTabViews.add(tab);
		}
	}

	/** Marks the tab as selected without telling the listener. */
	public void setTabSelected(int position) {
		for (int i = 0; i < mTabViews.size(); i++) {
			TextView tab = mTabViews.get(i);
			tab.setSelected(i == position);
			tab.setTextColor(getResources().getColor(i == position ? R.color.libsv1_tab_selected : R.color.libsv1_tab_normal));
		}
	}
}
