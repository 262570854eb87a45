/*
 * Renders a titled group whose body is a non-scrolling grid of MornCheckNameDataCell entries,
 * built from the item's result array. bindView configures the grid once. bindData wraps the array
 * in a new DataResult on each bind and hides the grid when the array is null or empty.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.cell;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridMeasuredView;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class HeadTeacherMornCheckDataCell extends DataCell{
    private TextView mTitle;
    private DataGridMeasuredView mNameGridView;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.head_teacher_morn_check_student_item ;
    }

    @Override
    public void bindView() {
        mTitle = (TextView) findViewById(R.id.item_title);
        mNameGridView = (DataGridMeasuredView) findViewById(R.id.item_name_grid_view);
        // Configures the grid only when the layout contains it; bindData itself uses mNameGridView
        // without this check.
        if(mNameGridView != null){
            mNameGridView.setDataCellClass(MornCheckNameDataCell.class);
            mNameGridView.setSelector(new ColorDrawable(0));//透明选择背景
            mNameGridView.setScrollEnable(false);//不能滑动
        }
    }

    @Override
    public void bindData() {
        mTitle.setText(mDetail.getString("title"));
        DataItemArray nameArr = mDetail.getDataItemArray("result");
        // The grid is shown once the array has at least one entry.
        if(nameArr != null && nameArr.size()>=1){
            mNameGridView.setVisibility(View.VISIBLE);
            // A fresh DataResult is built on each bind, so the grid gets only this item's names.
            DataResult dataResult = new DataResult();
            dataResult.append(nameArr);
            mNameGridView.setupData(dataResult);
        }else {
            // Hiding the grid removes the empty area for a group with no names.
            mNameGridView.setVisibility(View.GONE);
        }
    }

}
