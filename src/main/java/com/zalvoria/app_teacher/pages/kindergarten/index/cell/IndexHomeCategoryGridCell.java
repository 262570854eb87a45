/*
 * Renders one tile of a home-screen grid. bindView looks up the icon and caption views, and
 * bindData fills them from the row's data item. Entries flagged "isnative" load a drawable
 * resource id from "icon" and take "title" as the caption. Other entries load the "imgUrl" address
 * and take "value" as the caption. Both kinds of image are resized to 80dp, centre-cropped and
 * passed through the shared circle transformation.
 */
package com.zalvoria.app_teacher.pages.kindergarten.index.cell;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class IndexHomeCategoryGridCell extends DataCell {
	private ImageView mGridIcon;
	private TextView mTextView;
	/**
	 * One transformation instance per cell, reused for every image load into this tile.
	 */
	private MaxInnerCircleTransformation mIconTransformation = new MaxInnerCircleTransformation();

	@Override
	public int getCellViewLayoutID() {
		return R.layout.index_home_grid_item;
	}

	@Override
	public void bindView() {
		mGridIcon = (ImageView) findViewById(R.id.home_page_gridview_imageview);
		mTextView = (TextView) findViewById(R.id.home_page_gridview_textview);
	}

	@Override
	public void bindData() {
		if (mDetail.getBool("isnative")) {
			// 本地icon
			Picasso.with(getContext())
					.load(mDetail.getInt("icon"))
					.resize(DeviceUtil.dip2px(80.0F), DeviceUtil.dip2px(80.0F))
					.centerCrop()
					.transform(mIconTransformation)
					.placeholder(R.drawable.common_image_circle_placeholder)
					.error(R.drawable.common_image_circle_placeholder_error)
					.into(mGridIcon);
			mTextView.setText(mDetail.getString("title"));
		} else {
			// A missing or empty URL skips the network load and shows the square error drawable
			// directly, with no resize or circle transform.
			if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
				Picasso.with(getContext())
						.load(mDetail.getString("imgUrl"))
						.resize(DeviceUtil.dip2px(80.0F), DeviceUtil.dip2px(80.0F))
						.centerCrop()
						.transform(mIconTransformation)
						.placeholder(
								R.drawable.common_image_circle_placeholder)
						.error(R.drawable.common_image_circle_placeholder_error)
						.into(mGridIcon);
			} else {
				Picasso.with(mAdapter.getContext())
						.load(R.drawable.common_image_square_placeholder_error)
						.into(mGridIcon);
			}
			mTextView.setText(mDetail.getString("value"));
		}
	}
}
