package com.zalvoria.libsv2.form.cells;

import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

/**
 * A plain list row: the subclass's layout, whose item_title (if it has one) shows the item's
 * "title". Subclasses call super.bindView() and super.bindData() before their own work.
 */
public abstract class ListBasicCell extends DataCell {

	protected TextView mTitle;

	@Override
	public void bindView() {
		mTitle = (TextView) findViewById(R.id.item_title);
	}

	@Override
	public void bindData() {
		if (mTitle != null) {
			mTitle.setText(mDetail.getString("title"));
		}
	}
}
