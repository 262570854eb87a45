package com.zalvoria.libsv2.page.log.cell;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

/**
 * One picture of a record's grid, from the item's "imgUrl"; a record's only picture
 * ("isSinglePic") is drawn larger than the pictures of a three column grid.
 */
public class BabyGrowLogGridViewCell extends DataCell {
    private ImageView mImage;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.baby_grow_log_grid_item;
    }

    @Override
    public void bindView() {
        mImage = (ImageView) findViewById(R.id.item_image);
    }

    @Override
    public void bindData() {
        // dip2px turns dp into pixels for the screen. At density 2, 90 dp gives 180 px and 200 dp
        // gives 400 px.
        int size = DeviceUtil.dip2px(mDetail.getBool("isSinglePic") ? 200 : 90);
        // resize with centerCrop fills the square and cuts off the longer side. The default
        // picture shows while loading and after a failure.
        Picasso.with(getContext())
                .load(mDetail.getString("imgUrl"))
                .resize(size, size)
                .centerCrop()
                .placeholder(R.drawable.baby_grow_log_pic_default)
                .error(R.drawable.baby_grow_log_pic_default)
                .into(mImage);
    }
}
