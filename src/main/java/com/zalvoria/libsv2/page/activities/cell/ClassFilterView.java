/*
 * Builds a list of tick boxes from grouped class data and returns that same data through a
 * listener. setupData rebuilds the rows and keeps the DataResult; each box writes its state into
 * its own class item, so when 确定 passes mData back it already holds the ticks. 取消 only calls exit,
 * and taps do nothing until a listener is set.
 */
package com.zalvoria.libsv2.page.activities.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv2.R;

/**
 * The classes to send to, by group (items {name, list of {id, name, checked}}), each with a tick
 * box; 确定 hands the data with the ticks back, 取消 leaves.
 */
public class ClassFilterView extends LinearLayout {

	public interface OnClickBackListener {
		void back(DataResult dataResult);

		void exit();
	}

	/**
	 * Set by setupData and edited by the boxes; before the first setupData it is null, and 确定 then
	 * passes null.
	 */
	private DataResult mData;
	private OnClickBackListener mListener;
	private LinearLayout mList;

	public ClassFilterView(Context context) {
		this(context, null);
	}

	public ClassFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.libsv2_class_filter_view, this, true);
		mList = (LinearLayout) findViewById(R.id.class_filter_list);
		findViewById(R.id.class_filter_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.back(mData);
				}
			}
		});
		findViewById(R.id.class_filter_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.exit();
				}
			}
		});
	}

	public void setClickBackListener(OnClickBackListener listener) {
		mListener = listener;
	}

	public void setupData(DataResult data) {
		mData = data;
		// Clears the rows of any earlier call, so calling again replaces them rather than
		// appending.
		mList.removeAllViews();
		for (int i = 0; i < data.getItemsCount(); i++) {
			TextView group = new TextView(getContext());
			group.setText(data.getItem(i).getString("name"));
			mList.addView(group);
			DataItemArray classes = data.getItem(i).getDataItemArray("list");
			// A group without a "list" array gets its header and no boxes.
			for (int j = 0; classes != null && j < classes.size(); j++) {
				final DataItem item = classes.getItem(j);
				CheckBox box = new CheckBox(getContext());
				box.setText(item.getString("name"));
				box.setChecked(item.getBool("checked"));
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Writes into the item taken from mData, so the tick travels with the data
						// that 确定 returns.
						item.setBool("checked", isChecked);
					}
				});
				mList.addView(box);
			}
		}
	}
}
