/*
 * Draws one tile of the course management panel grid. bindView finds an icon and a title view, and
 * bindData shows the drawable whose resource id is stored as an int under "resId", with the
 * "title" text next to it.
 */
package com.zalvoria.app_teacher.pages.organ.course.cells;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class CourseManagePanelGridCell extends DataCell {
    private ImageView mGridIcon;
    private TextView mTextView;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.course_manage_panel_grid_item;
    }


    @Override
    public void bindView() {
        mGridIcon = (ImageView) findViewById(R.id.item_icon);
        mTextView = (TextView) findViewById(R.id.item_title);
    }

    @Override
    public void bindData() {
        mGridIcon.setImageResource(mDetail.getInt("resId"));
        mTextView.setText(mDetail.getString("title"));
    }

}
