/*
 * Renders one title/value row of the insurance progress details. The value is drawn in blue when
 * the item's isPhone flag is set, and in the list value color otherwise. Position decides the
 * separators: only the first row shows a gray top line. The last row gets a solid gray bottom
 * line, and every other row gets the split-line drawable.
 */
package com.zalvoria.app_teacher.pages.organ.insurance.cell;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.repeater.DataCell;

/**
 * 教师端-保险 进度详情项
 */
public class InsuranceSatusCell extends DataCell {

    private TextView mTitle;
    private TextView mValue;
    protected View mTopLine;
    protected View mBottomLine;


    @Override
    public int getCellViewLayoutID() {
        return R.layout.insurance_status_item;
    }

    @Override public void bindView() {
        mTitle = (TextView) findViewById(R.id.item_title);
        mValue = (TextView) findViewById(R.id.item_value);
        mTopLine = findViewById(R.id.item_top_line);
        mBottomLine = findViewById(R.id.item_bottom_line);
    }

    @Override public void bindData() {
        mTitle.setText(mDetail.getString("title"));
        mValue.setText(mDetail.getString("value"));

        // Both branches set a color, so a reused row never keeps the blue from an earlier phone
        // item.
        if (mDetail.getBool("isPhone")) {
            mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.blue));
        } else {
            mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.common_list_item_value_color));
        }

        // Only position 0 shows the top line, which closes the top edge of the block. Every later
        // row hides it, so the lines are not doubled between rows.
        if (mPosition == 0) {
            mTopLine.setVisibility(View.VISIBLE);
            mTopLine.setBackgroundColor(Color.parseColor("#dddddd"));
        } else {
            mTopLine.setVisibility(View.GONE);
        }

        // With 5 rows, only position 4 (count minus one) gets the solid bottom line. An adapter
        // with 0 rows binds no cells, so the comparison against -1 never runs.
        if (mPosition == (mAdapter.getDataCount() - 1)) {
            mBottomLine.setBackgroundColor(Color.parseColor("#dddddd"));
        } else {
            mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
        }
    }
}
