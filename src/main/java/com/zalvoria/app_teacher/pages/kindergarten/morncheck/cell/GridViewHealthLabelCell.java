/*
 * Shows one health label: bindData copies the item's title field into the single TextView that
 * bindView looked up.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.cell;

import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class GridViewHealthLabelCell extends DataCell {
    private TextView mTitle;
    @Override
    public int getCellViewLayoutID() {
        return R.layout.check_health_label_cell;
    }

    @Override
    public void bindView() {
        mTitle = (TextView) findViewById(R.id.title);
    }

    @Override
    public void bindData() {
        mTitle.setText(mDetail.getString("title"));
    }
}
