/*
 * Draws one row of the course list. bindView looks up four text views once, and bindData fills
 * them from the row's mDetail with the title, enroll text, creation date string and status string.
 * The integer "status" then sets the colour of the status text by comparing it with the constants
 * in CourseControlPanelActivity.
 */
package com.zalvoria.app_teacher.pages.organ.course.cells;

import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.organ.course.CourseControlPanelActivity;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class CourseHomeListCell extends DataCell {

    private TextView mCourseName;
    private TextView mCourseEnrollTime;
    private TextView mCourseCreatTime;
    private TextView mCourseStatus;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.course_home_list_item;
    }


    @Override
    public void bindView() {
        mCourseName = (TextView) findViewById(R.id.item_course_title);
        mCourseEnrollTime = (TextView) findViewById(R.id.item_course_enroll_time);
        mCourseCreatTime = (TextView) findViewById(R.id.item_course_creat_time);
        mCourseStatus = (TextView) findViewById(R.id.item_course_status);
    }


    @Override
    public void bindData() {
        mCourseName.setText(mDetail.getString("title"));
        mCourseEnrollTime.setText(mDetail.getString("enroll"));
        mCourseCreatTime.setText(mDetail.getString("createDateStr"));
        mCourseStatus.setText(mDetail.getString("statusStr"));
        // The status text comes from "statusStr", but its colour comes from this separate integer
        // field.
        int code = mDetail.getInt("status");

        // 根据状态码设置状态文字颜色
        if (CourseControlPanelActivity.ON_RUNNING == code)
            mCourseStatus.setTextColor(AppMain.getApp().getResources().getColor(R.color.common_text_status_green));
        else if(CourseControlPanelActivity.ON_STOP == code)
            mCourseStatus.setTextColor(AppMain.getApp().getResources().getColor(R.color.dark_red));
        else//其他
            mCourseStatus.setTextColor(AppMain.getApp().getResources().getColor(R.color.common_list_item_value_color));
    }

}
