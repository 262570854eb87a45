package com.zalvoria.libsv2.page.common.cell;

import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

/** A row of one text, the item's "title", with an arrow when "isArrow" is set. */
public class CommonSingleTextCell extends DataCell {
	private TextView mTitle;
	private View mArrow;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.common_single_text_cell;
	}

	@Override
	public void bindView() {
		// The views are looked up once per cell view; bindData reuses them for each item bound.
		mTitle = (TextView) findViewById(R.id.item_title);
		mArrow = findViewById(R.id.item_arrow);
	}

	@Override
	public void bindData() {
		mTitle.setText(mDetail.getString("title"));
		// GONE, not INVISIBLE, so the title can take the arrow's space.
		mArrow.setVisibility(mDetail.getBool("isArrow") ? View.VISIBLE : View.GONE);
	}
}
