/*
 * Builds one equal-width text tab per item of mData and, on a tap, either hands the tab's item to
 * the bar listener or drops a popup under the tab. The popup opens empty, then a background
 * SilentTask fetches the filter's dictionary and fills the list with each entry's "value". A pick
 * writes into the tab's own DataItem, the same object mData holds, and rebuilds every tab from
 * mData before reporting, so titles and colours follow the data.
 */
package com.zalvoria.libsv2.page.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiDict;
import com.zalvoria.libsv2.page.common.filter.FilterType;

import java.util.ArrayList;

/**
 * A row of filter tabs. Its data holds one item per tab: filterType (FilterType.toInt), title and
 * isSelected. A tab opens a popup listing its filter's dictionary entries; picking one shows the
 * entry as the tab's title and tells the CommonFilterViewItemClickListener. With a
 * CommonFilterBarClickListener set, a tab tells that listener instead of opening its popup.
 */
public class CommonFilterBar extends LinearLayout {

	/**
	 * Told of a popup pick: the filter's toInt number, the entry's "id" and "value", and the whole
	 * bar data after the pick was written into it.
	 */
	public interface CommonFilterViewItemClickListener {
		void onItemClick(int filterType, String detailID, String name, DataResult simpleInfo);
	}

	/**
	 * When set, it replaces the popup: the tapped tab's view and its own DataItem go to this
	 * listener.
	 */
	public interface CommonFilterBarClickListener {
		void onItemClick(View view, DataItem simpleInfo);
	}

	private DataResult mData = new DataResult();
	private CommonFilterViewItemClickListener mItemClickListener;
	private CommonFilterBarClickListener mBarClickListener;

	public CommonFilterBar(Context context) {
		this(context, null);
	}

	public CommonFilterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundColor(0xFFFFFFFF);
		setMinimumHeight(DeviceUtil.dip2px(44));
	}

	/**
	 * titles and types pair up by index, so types needs at least as many elements as titles; every
	 * tab starts unselected.
	 */
	public void initData(String[] titles, FilterType[] types) {
		DataResult data = new DataResult();
		for (int i = 0; i < titles.length; i++) {
			DataItem item = new DataItem();
			item.setInt("filterType", types[i].toInt());
			item.setString("title", titles[i]);
			item.setBool("isSelected", false);
			data.addItem(item);
		}
		initData(data);
	}

	public void initData(DataResult data) {
		mData = data;
		// Dropping the old tabs first keeps child i matched with item i, which setBarCilck relies
		// on.
		removeAllViews();
		for (int i = 0; i < mData.getItemsCount(); i++) {
			final DataItem item = mData.getItem(i);
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(item.getString("title"));
			tab.setTextColor(getResources().getColor(item.getBool("isSelected")
					? R.color.libsv2_filter_selected : R.color.libsv2_filter_normal));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked at tap time, so a bar listener set after the tabs were built still
					// takes effect.
					if (mBarClickListener != null) {
						mBarClickListener.onItemClick(v, item);
					} else {
						showPopup(v, item);
					}
				}
			});
			// Width 0 with weight 1 splits the bar's width evenly among the tabs, each 44dp high.
			addView(tab, new LayoutParams(0, DeviceUtil.dip2px(44), 1));
		}
	}

	public void initDataBindPopWindow(CommonFilterViewItemClickListener listener, String[] titles, FilterType[] types) {
		mItemClickListener = listener;
		initData(titles, types);
	}

	public void setCommonFilterBarClickListener(CommonFilterBarClickListener listener) {
		mBarClickListener = listener;
	}

	/** Opens the popup of the tab with the item's filterType, as a tap on that tab would. */
	public void setBarCilck(DataItem simpleInfo) {
		// Takes the first item with the same filterType; if none matches, nothing opens.
		for (int i = 0; i < mData.getItemsCount(); i++) {
			if (mData.getItem(i).getInt("filterType") == simpleInfo.getInt("filterType")) {
				showPopup(getChildAt(i), mData.getItem(i));
				return;
			}
		}
	}

	private void showPopup(View anchor, final DataItem tab) {
		final FilterType type = FilterType.fromInt(tab.getInt("filterType"));
		final ListView list = new ListView(getContext());
		list.setBackgroundColor(0xFFFFFFFF);
		final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		// Shown before the fetch starts, so the popup is already open and empty while the
		// dictionary loads.
		popup.showAsDropDown(anchor);
		new SilentTask() {
			@Override
			protected DataResult doInBackground(String... params) {
				return ApiDict.getDict(type.getDictType());
			}

			@Override
			protected void onTaskFinished(final DataResult result) {
				// When the fetch fails, the popup closes and the server's message is shown
				// instead.
				if (result.hasError) {
					popup.dismiss();
					Tips.showTips(result.message);
					return;
				}
				// List position i shows entry i's "value", so the click handler can read the
				// picked entry back from result by position.
				ArrayList<String> names = new ArrayList<String>();
				for (int i = 0; i < result.getItemsCount(); i++) {
					names.add(result.getItem(i).getString("value"));
				}
				list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						DataItem entry = result.getItem(position);
						tab.setString("title", entry.getString("value"));
						tab.setBool("isSelected", true);
						popup.dismiss();
						// Rebuilding from mData shows the picked value in the selected colour; the
						// listener is called only after that.
						initData(mData);
						if (mItemClickListener != null) {
							mItemClickListener.onItemClick(type.toInt(), entry.getString("id"),
									entry.getString("value"), mData);
						}
					}
				});
			}
		}.execute();
	}
}
