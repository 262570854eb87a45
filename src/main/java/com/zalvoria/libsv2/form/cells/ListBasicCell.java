package com.zalvoria.libsv2.form.cells;

import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.form.ListItemUtil;

/**
 * A plain list row: the subclass's layout, whose item_title (if it has one) shows the item's
 * "title" (or its ListItemUtil title resource), item_value the "value" and item_top_space the 10dp
 * gap of a ListItemUtil row. Subclasses call super.bindView() and super.bindData() before their own work.
 */
public abstract class ListBasicCell extends DataCell {

	protected TextView mTitle;
	protected TextView mValue;
	protected ListItemUtil mListItem;
	private View mTopSpace;

	@Override
	public void bindView() {
		mTitle = (TextView) findViewById(R.id.item_title);
		mValue = (TextView) findViewById(R.id.item_value);
		mTopSpace = findViewById(R.id.item_top_space);
	}

	@Override
	public void bindData() {
		mListItem = ListItemUtil.with(mDetail);
		if (mTitle != null) {
			// A nonzero title resource from ListItemUtil takes precedence over the item's "title"
			// string.
			mTitle.setText(mListItem.ID() != 0 ? getContext().getString(mListItem.ID()) : mDetail.getString("title"));
		}
		if (mValue != null) {
			mValue.setText(mListItem.value());
		}
		if (mTopSpace != null) {
			// GONE rather than INVISIBLE, so rows without the gap take no space.
			mTopSpace.setVisibility(mListItem.top10Dp() ? View.VISIBLE : View.GONE);
		}
	}
}
