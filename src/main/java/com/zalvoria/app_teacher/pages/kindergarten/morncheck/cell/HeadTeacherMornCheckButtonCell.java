/*
 * Draws one button-styled text: the label comes from the item's title field, and the background is
 * the drawable resource whose ID is stored in the item's resId field.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.cell;

import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class HeadTeacherMornCheckButtonCell extends DataCell{
    private TextView mButton;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.head_teacher_morn_check_button_item ;
    }

    @Override
    public void bindView() {
        mButton = (TextView) findViewById(R.id.item_button);
    }

    @Override
    public void bindData() {
        mButton.setText(mDetail.getString("title"));
        // resId must hold a drawable resource ID, because it is passed straight to
        // setBackgroundResource.
        mButton.setBackgroundResource(mDetail.getInt("resId"));
    }
}
