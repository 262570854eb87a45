/*
 * Renders one selectable student name sized for a four-column grid. A tap flips the item's
 * selected flag and the view's selected state. When the host is HeadTeacherMornCheckHomeActivity,
 * the tap also adds or removes the item's studentId in that activity's mSelectedIds. bindData
 * restores the selected state from the item, so a recycled view matches its data.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.cell;

import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher.HeadTeacherMornCheckHomeActivity;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class MornCheckNameDataCell extends DataCell {
    private TextView mName;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.morn_check_name_item;
    }

    @Override
    public void bindView() {
        mName = (TextView) findViewById(R.id.item_name);
        // Width is a quarter of the screen width left after 50dp. For example, on a 1080 px screen
        // where dip2px(50) is 150, the width is 930 / 4 = 232 px after integer division.
        ViewUtil.width(mName).setWidth((DeviceUtil.getScreenPixelsWidth() - DeviceUtil.dip2px(50)) / 4);

        mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the item, so the selection survives rebinding and scrolling.
                if (mDetail.getBool("selected")) {
                    mName.setSelected(false);
                    mDetail.setBool("selected", false);
                    // Outside HeadTeacherMornCheckHomeActivity only the item and the view change,
                    // and no id set is updated.
                    if(mAdapter.getContext() instanceof HeadTeacherMornCheckHomeActivity){
                        ((HeadTeacherMornCheckHomeActivity)mAdapter.getContext()).mSelectedIds.remove(mDetail.getString("studentId"));
                    }
                } else {
                    mName.setSelected(true);
                    mDetail.setBool("selected", true);
                    if(mAdapter.getContext() instanceof HeadTeacherMornCheckHomeActivity){
                        ((HeadTeacherMornCheckHomeActivity)mAdapter.getContext()).mSelectedIds.add(mDetail.getString("studentId"));
                    }
                }
            }
        });
    }

    @Override
    public void bindData() {
        mName.setText(mDetail.getString("studentName"));
        if (mDetail.getBool("selected")) {
            mName.setSelected(true);
        } else {
            mName.setSelected(false);
        }
    }
}
