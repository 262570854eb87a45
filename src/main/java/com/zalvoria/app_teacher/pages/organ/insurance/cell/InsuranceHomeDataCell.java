/*
 * Renders one row of the insurance home list. bindView looks up the avatar, nickname, time and
 * phone views once, and bindData fills them from the row's data item. When the item has an avatar
 * URL, the image is loaded at 48dp square, center-cropped and rounded, with placeholder and error
 * drawables. Without a URL, the error drawable is shown directly.
 */
package com.zalvoria.app_teacher.pages.organ.insurance.cell;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.transform.MaxInnerRoundTransformation;
import com.squareup.picasso.Picasso;

public class InsuranceHomeDataCell extends DataCell {

    private ImageView mHeadImg;
    private TextView mNickName;
    private TextView mTime;
    private TextView mPhone;

    @Override public int getCellViewLayoutID() {
        return R.layout.insurance_home_list_item;
    }

    @Override public void bindView() {
        mNickName = (TextView) findViewById(R.id.item_nickName);
        mTime = (TextView) findViewById(R.id.item_time);
        mPhone = (TextView) findViewById(R.id.item_mobile);
        mHeadImg = (ImageView) findViewById(R.id.item_head_image);
    }

    @Override public void bindData() {

        // The URL is read twice from the item, once to test and once to load. An empty or absent
        // URL takes the else branch.
        if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
            Picasso.with(mAdapter.getContext())
                    .load(mDetail.getString("headImgUrl"))
                    .resize(DeviceUtil.dip2px(48.0F), DeviceUtil.dip2px(48.0F))
                    .centerCrop()
                    .transform(new MaxInnerRoundTransformation())
                    .placeholder(R.drawable.common_image_square_placeholder)
                    .error(R.drawable.common_image_square_placeholder_error)
                    .into(mHeadImg);
        } else {
            // Loading the local drawable through Picasso keeps every avatar update on the same
            // loader that handles remote images for this view.
            Picasso.with(mAdapter.getContext())
                    .load(R.drawable.common_image_square_placeholder_error)
                    .into(mHeadImg);
        }

        // The text fields are set straight from the item's keys, whatever the avatar branch was.
        mNickName.setText(mDetail.getString("nickName"));
        mTime.setText(mDetail.getString("createDateStr"));
        mPhone.setText(mDetail.getString("phoneStr"));
    }
}
