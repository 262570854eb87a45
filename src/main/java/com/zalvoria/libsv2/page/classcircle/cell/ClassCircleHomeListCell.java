/*
 * Binds one post row: the avatar loads through Picasso as a 40dp circle, the text fields come
 * straight from the item, and the post's "pic" array is wrapped in a DataResult for a nested grid
 * of BabyGrowLogGridViewCell cells.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.log.cell.BabyGrowLogGridViewCell;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;

/** One class circle post: the publisher's avatar and name, the text, the pictures ("pic") and the time. */
public class ClassCircleHomeListCell extends DataCell {

	private ImageView mHeadImg;
	private TextView mName;
	private TextView mContent;
	private DataGridView mGridView;
	private TextView mTime;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.class_circle_home_list_item;
	}

	@Override
	public void bindView() {
		mHeadImg = (ImageView) findViewById(R.id.item_headimg);
		mName = (TextView) findViewById(R.id.item_name);
		mContent = (TextView) findViewById(R.id.item_content);
		mGridView = (DataGridView) findViewById(R.id.item_gridview);
		mTime = (TextView) findViewById(R.id.item_time);
		mGridView.setDataCellClass(BabyGrowLogGridViewCell.class);
		// Scrolling is turned off for the grid, which sits inside a list row.
		mGridView.setScrollEnable(false);
	}

	@Override
	public void bindData() {
		// Without a headImgUrl the default drawable is still loaded through Picasso, which
		// replaces any earlier Picasso request on the same view.
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			Picasso.with(getContext())
					.load(mDetail.getString("headImgUrl"))
					.resize(DeviceUtil.dip2px(40), DeviceUtil.dip2px(40))
					.centerCrop()
					.transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.mine_baby_square_headpic_default)
					.error(R.drawable.mine_baby_square_headpic_default)
					.into(mHeadImg);
		} else {
			Picasso.with(getContext())
					.load(R.drawable.mine_baby_square_headpic_default)
					.into(mHeadImg);
		}
		mName.setText(mDetail.getString("nickName"));
		mContent.setText(mDetail.getString("messageContent"));
		mTime.setText(mDetail.getString("createDateStr"));
		// A fresh DataResult per bind, so the grid shows only this post's pictures.
		DataResult pics = new DataResult();
		pics.append(mDetail.getDataItemArray("pic"));
		mGridView.setupData(pics);
	}
}
