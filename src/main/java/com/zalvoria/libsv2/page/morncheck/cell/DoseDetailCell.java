/*
 * Draws one medicine record in a list: a numbered title with its remark, the first photo of its
 * "pic" array or a default picture, and a delete button shown only when "isDelete" is set.
 */
package com.zalvoria.libsv2.page.morncheck.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

/**
 * One medicine record: its first photo (item "pic" [{imgUrl}]), "药品 n" with its remark, and the
 * delete button mCancel, shown when the item's "isDelete" is set.
 */
public class DoseDetailCell extends DataCell {

	protected ImageView mPic;
	protected TextView mTitle;
	protected View mCancel;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.libsv2_dose_detail_cell;
	}

	@Override
	public void bindView() {
		mPic = (ImageView) findViewById(R.id.dose_detail_pic);
		mTitle = (TextView) findViewById(R.id.dose_detail_title);
		mCancel = findViewById(R.id.dose_detail_cancel);
	}

	@Override
	public void bindData() {
		// Numbers from one by list position: position 2 with remark "after meals" reads "药品3 after
		// meals", and position 0 with an empty remark reads "药品1" with no trailing space.
		mTitle.setText(("药品" + (mPosition + 1) + " " + mDetail.getString("remark")).trim());
		DataItemArray pics = mDetail.getDataItemArray("pic");
		String url = pics != null && pics.size() > 0 ? pics.getItem(0).getString("imgUrl") : "";
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(getContext()).load(url).placeholder(R.drawable.baby_grow_log_pic_default)
					.error(R.drawable.baby_grow_log_pic_default).into(mPic);
		} else {
			// Without a URL the default is set explicitly, so the view never keeps a picture from
			// an earlier binding.
			mPic.setImageResource(R.drawable.baby_grow_log_pic_default);
		}
		mCancel.setVisibility(mDetail.getBool("isDelete") ? View.VISIBLE : View.GONE);
	}
}
