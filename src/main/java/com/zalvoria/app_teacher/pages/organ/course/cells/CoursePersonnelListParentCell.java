/*
 * Draws one parent in the course personnel list, with real name, nickname and join state. The
 * boolean "type" in mDetail chooses the state. When true, the notice reads "已加入" in blue and the
 * button is hidden. When false, it reads "未加入" in the neutral colour and shows a button that
 * starts ShareUtil in parent mode. Divider lines depend on the row's position among the adapter's
 * data items.
 */
package com.zalvoria.app_teacher.pages.organ.course.cells;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.util.ShareUtil;

public class CoursePersonnelListParentCell extends DataCell {

    // 头部分割线
    protected View mTopLine;
    // 底部的分割线
    protected View mBottomLine;

    private TextView mName;
    private TextView mNickName;
    private TextView mNotice;
    private TextView mButton;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.course_personnel_list_parent_cell;
    }


    @Override
    public void bindView() {
        mTopLine = findViewById(R.id.item_top_line);
        mBottomLine = findViewById(R.id.item_bottom_line);

        mName = (TextView) findViewById(R.id.item_name);
        mNickName = (TextView) findViewById(R.id.item_nickName);
        mNotice = (TextView) findViewById(R.id.item_notice);
        mButton = (TextView) findViewById(R.id.item_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be an Activity, or this cast throws. No row data is
                // passed, so the button starts the same parent-mode share on every row.
                new ShareUtil((Activity) mAdapter.getContext(), ShareUtil.MODE_PARENT).execute();
            }
        });
    }


    @Override
    public void bindData() {
        mName.setText(mDetail.getString("realName"));
        mNickName.setText(mDetail.getString("nickName"));
        // Both branches set the button's visibility and the notice colour, so a rebound cell never
        // shows the previous row's state.
        if (mDetail.getBool("type")) {
            mButton.setVisibility(View.GONE);
            mNotice.setText("已加入");
            mNotice.setTextColor(AppMain.getApp().getResources()
                    .getColor(R.color.blue));
        } else {
            mButton.setVisibility(View.VISIBLE);
            mNotice.setText("未加入");
            mNotice.setTextColor(AppMain.getApp().getResources()
                    .getColor(R.color.common_list_item_value_color));
        }

        // 设置头部分割线
        if (mPosition == 0) {
            mTopLine.setVisibility(View.VISIBLE);
            mTopLine.setBackgroundColor(Color.parseColor("#dddddd"));
        } else {
            mTopLine.setVisibility(View.GONE);
        }

        // 设置底部分割线
        if (mPosition == mAdapter.getDataCount() - 1) {
            mBottomLine.setBackgroundColor(Color.parseColor("#dddddd"));
        } else {
            mBottomLine
                    .setBackgroundResource(R.drawable.common_list_cell_split_line);
        }
    }

}
