/*
 * Binds one list row from its data item: an icon resource, a title, an optional gap above and an
 * optional divider below.
 */
package com.zalvoria.libsv2.page.mine.cells;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

/** A row of the mine tab: icon "resId", "title", the 10dp gap above ("marginTop10") and a line below ("BottomLine"). */
public class MineFragmentListCell extends DataCell {

	private ImageView mIcon;
	private TextView mTitle;
	private View mTopSpace;
	private View mBottomLine;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.libsv2_mine_list_item;
	}

	@Override
	public void bindView() {
		mIcon = (ImageView) findViewById(R.id.item_image);
		mTitle = (TextView) findViewById(R.id.item_title);
		mTopSpace = findViewById(R.id.item_top_space);
		mBottomLine = findViewById(R.id.item_bottom_line);
	}

	@Override
	public void bindData() {
		mIcon.setImageResource(mDetail.getInt("resId"));
		mTitle.setText(mDetail.getString("title"));
		// GONE rather than INVISIBLE, so a false flag takes the gap or the line out of the layout
		// and the row shrinks; the keys are read exactly as spelled, "marginTop10" and
		// "BottomLine".
		mTopSpace.setVisibility(mDetail.getBool("marginTop10") ? View.VISIBLE : View.GONE);
		mBottomLine.setVisibility(mDetail.getBool("BottomLine") ? View.VISIBLE : View.GONE);
	}
}
