/*
 * Shows the insurance home list's placeholder row. It holds a message taken from the list as a
 * whole and a button that opens the add-insurance screen.
 */
package com.zalvoria.app_teacher.pages.organ.insurance.cell;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.organ.insurance.AddInsuranceActivity;
import com.zalvoria.libsv1.misc.repeater.DataCell;

/**
 * 教师端-保险首页 空白项
 */
public class InsuranceHomeEmptyCell extends DataCell {

    private TextView mText;
    private Button mAddInsuranceButton;

    @Override
    public int getCellViewLayoutID() {

        return R.layout.insurance_home_list_empty_item;
    }

    @Override
    public void bindView() {
        mText = (TextView) findViewById(R.id.item_text);
        mAddInsuranceButton = (Button) findViewById(R.id.item_button);

        mAddInsuranceButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The adapter's context is cast to Activity, so this cell only works in a list
                // whose adapter was built with an Activity context.
                AddInsuranceActivity.showAddInsuranceActivity((Activity) mAdapter.getContext());
            }
        });
    }

    @Override
    public void bindData() {
        // The text comes from the data list's own message field, not from a row item, so it does
        // not depend on mDetail.
        mText.setText(mAdapter.getDataList().message);
    }
}
