/*
 * Draws one student in the course personnel list, with real name and parent status. When "type" is
 * true, the notice shows the student's parent count followed by "位家长" in blue and the button is
 * hidden. When it is false, the notice shows "无家长" and a button opens the parent form for this
 * student. The form opens only when the cell's context is a CoursePersonnelListActivity; that
 * activity's course id and name are passed along with this row's "id" and "realName". Divider
 * lines follow the position rules used by the other personnel cells.
 */
package com.zalvoria.app_teacher.pages.organ.course.cells;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.organ.course.personnel.CoursePersonnelListActivity;
import com.zalvoria.app_teacher.pages.organ.course.personnel.ParentsFormActivity;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class CoursePersonnelListStudentCell extends DataCell {

    // 头部分割线
    protected View mTopLine;
    // 底部的分割线
    protected View mBottomLine;

    private TextView mName;
    protected TextView mNotice;
    protected TextView mButton;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.course_personnel_list_student_cell;
    }


    @Override
    public void bindView() {
        mTopLine = findViewById(R.id.item_top_line);
        mBottomLine = findViewById(R.id.item_bottom_line);

        mName = (TextView) findViewById(R.id.item_name);
        mNotice = (TextView) findViewById(R.id.item_notice);
        mButton = (TextView) findViewById(R.id.item_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any other context, the click does nothing.
                if( getContext() instanceof  CoursePersonnelListActivity ) {
                    CoursePersonnelListActivity thisA = (CoursePersonnelListActivity) getContext();
                    // mDetail is read when the click happens, not when the listener is made, so
                    // the form gets the student currently bound to this cell.
                    ParentsFormActivity.showAddFormFromChildrenList(thisA,thisA.getCourseId(),thisA.getCourseName(),
                            mDetail.getString("id"),mDetail.getString("realName"));
                }
            }
        });
    }

    @Override
    public void bindData() {
        mName.setText(mDetail.getString("realName"));

	    if (mDetail.getBool("type")) {
            mButton.setVisibility(View.GONE);
            // A "count" of 2 produces "2位家长". The number is only shown when "type" is true.
            mNotice.setText( mDetail.getInt("count")+"位家长");
            mNotice.setTextColor(AppMain.getApp().getResources()
                    .getColor(R.color.blue));
        } else {
            mButton.setVisibility(View.VISIBLE);
            mNotice.setText("无家长");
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
