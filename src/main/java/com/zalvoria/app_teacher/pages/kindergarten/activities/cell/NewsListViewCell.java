/*
 * Binds one news row. bindView looks up the picture, title and date views, and bindData fills them
 * from the row's record, loading the image with Picasso at 80 by 60 dp, center-cropped. mDate is
 * protected so that a subclass can overwrite the date text after this binding runs.
 */
package com.zalvoria.app_teacher.pages.kindergarten.activities.cell;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;

/** A news row: its picture, title and date. */
public class NewsListViewCell extends DataCell {
	private ImageView mImage;
	private TextView mTitle;
	protected TextView mDate;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.campus_dynamics_list_item;
	}

	@Override
	public void bindView() {
		mImage = (ImageView) findViewById(R.id.item_image);
		mTitle = (TextView) findViewById(R.id.item_title);
		mDate = (TextView) findViewById(R.id.item_time);
	}

	@Override
	public void bindData() {
		// A missing imgUrl reads as "" from getString, so both a missing and an empty URL load the
		// placeholder directly instead of requesting an image.
		if (TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
			Picasso.with(getContext()).load(R.drawable.common_image_rectangle_placeholder).into(mImage);
		} else {
			Picasso.with(getContext()).load(mDetail.getString("imgUrl"))
					.resize(DeviceUtil.dip2px(80), DeviceUtil.dip2px(60)).centerCrop()
					.placeholder(R.drawable.common_image_rectangle_placeholder)
					.error(R.drawable.common_image_rectangle_placeholder_error).into(mImage);
		}
		mTitle.setText(mDetail.getString("title"));
		mDate.setText(mDetail.getString("createDateStr"));
	}
}
