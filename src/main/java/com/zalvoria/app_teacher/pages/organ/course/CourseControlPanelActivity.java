/*
 * Control panel for one course: it shows the course title and status and offers a grid of nine
 * actions. The caller passes the whole course record as a parcel, and onInitParams pulls the id,
 * group id, title and status from it. setupViews builds the grid with buildCoursePanelGridData and
 * colours the status label with reFreshCourseStatus. Grid taps dispatch on each tile's ID, either
 * to other screens or to ChangeCourseStatusTask, and tapping the title opens a popup that runs
 * UpdateCourseTitleTask. Both tasks update local state and flag CourseHomeFragment for refresh on
 * success, and a successful copy reported to onActivityResult closes this screen.
 */
package com.zalvoria.app_teacher.pages.organ.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiRecruit;
import com.zalvoria.app_teacher.pages.message.ChatAvtivity;
import com.zalvoria.app_teacher.pages.organ.course.cells.CourseManagePanelGridCell;
import com.zalvoria.app_teacher.pages.organ.course.courseform.CourseFormActivity;
import com.zalvoria.app_teacher.pages.organ.course.order.CourseOrdersActivity;
import com.zalvoria.app_teacher.pages.organ.course.personnel.CoursePersonnelListActivity;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.form.FormPopupWindow;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

public class CourseControlPanelActivity extends KwbBaseActivity implements View.OnClickListener,
                        AdapterView.OnItemClickListener {

    /**
     * Status codes from the record's status field; reFreshCourseStatus and the grid treat any
     * value other than ON_RUNNING or ON_STOP as expired, not only ON_EXPIRED.
     */
    public static final int ON_RUNNING = 2;
    public static final int ON_STOP = 3;
    public static final int ON_EXPIRED = 4;

    private String mCourseId;
    private String mCourseName;
    /**
     * Group id of the course, used only to open its chat.
     */
    private String mGroupId;

    private DataItem mCourseDetail;
    private DataGridView mGridView;

    /**
     * Numeric status that decides the label, the third tile and what that tile does;
     * ChangeCourseStatusTask rewrites it on success.
     */
    private int mStatus;
    /**
     * Server-supplied status text; it is put on the label, then replaced by reFreshCourseStatus
     * later in the same setupViews call.
     */
    private String mCourseStatus;

    private TextView mCourseSatusText;
    private TextView mCourseTitleText;


    /**
     * Uses startActivity rather than startActivityForResult, so this panel returns no result to
     * its caller.
     */
    public static void showCourseControlPanelActivity(Activity activity, DataItem courseDetail) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putParcelable("courseDetail", courseDetail);
        intent.putExtras(bundle);
        intent.setClass(activity, CourseControlPanelActivity.class);

        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {

        // Expects a courseDetail parcel; if it is absent, getParcelable returns null and the next
        // line throws.
        mCourseDetail = bundle.getParcelable("courseDetail");
        mCourseId = mCourseDetail.getString("id");
        mGroupId = mCourseDetail.getString("groupId");
        mCourseName = mCourseDetail.getString("title");
        mStatus = mCourseDetail.getInt("status");
        mCourseStatus = mCourseDetail.getString("statusStr");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.course_control_panel_acticity);

        TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        topView.setTitle("课程控制面板");
        topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToParentActivity();
            }
        });

        mCourseTitleText = (TextView) findViewById(R.id.item_name);
        // Tapping the course title opens the rename popup through onClick.
        mCourseTitleText.setOnClickListener(this);

        mCourseSatusText = (TextView) findViewById(R.id.course_status);
        mCourseSatusText.setText(mCourseStatus);
        mCourseTitleText.setText(mCourseName);

        mGridView = (DataGridView) findViewById(R.id.course_manage_gridview);
        mGridView.setDataCellClass(CourseManagePanelGridCell.class);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setScrollEnable(false);
        mGridView.setOnItemClickListener(this);
        mGridView.setupData(buildCoursePanelGridData());

        // After 100 ms, once the grid has been filled, the scroll view is returned to its top.
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview_layout);
        scrollView.postDelayed( new Runnable() {
            @Override
            public void run() {

                scrollView.scrollTo(0, 0);
            }
        }, 100);

        // Replaces the statusStr text set above with a label derived from mStatus.
        reFreshCourseStatus();
    }

    /**
     * Example: status 3 gives the paused label in dark red; status 4, or any unknown value, gives
     * the expired label in the list value colour.
     */
    private void reFreshCourseStatus(){
        if(ON_RUNNING == mStatus) {
            mCourseSatusText.setTextColor(AppMain.getApp().getResources().getColor(R.color.common_text_status_green));
            mCourseSatusText.setText("投放中");
        } else if(ON_STOP == mStatus) {
            mCourseSatusText.setTextColor(AppMain.getApp().getResources().getColor(R.color.dark_red));
            mCourseSatusText.setText("已暂停");
        } else
        {
            mCourseSatusText.setTextColor(AppMain.getApp().getResources().getColor(R.color.common_list_item_value_color));
            mCourseSatusText.setText("已过期");
        }
    }

    /**
     * Each tile's ID is the resource id of its default title string, and onItemClick matches on
     * these IDs; the nine tiles appear in the order they are added.
     */
    private DataResult buildCoursePanelGridData() {
        DataResult result = new DataResult();
        DataItem item = new DataItem();
        item.setInt("ID", R.string.course_manage_panel_preview);
        item.setString("title", getString(R.string.course_manage_panel_preview));
        item.setInt("resId", R.drawable.course_manage_preview);
        result.addItem(item);

        item = new DataItem();
        item.setInt("ID", R.string.course_manage_panel_edit);
        item.setString("title", getString(R.string.course_manage_panel_edit));
        item.setInt("resId", R.drawable.course_manage_edit);
        result.addItem(item);

        item = new DataItem();
        // The status tile keeps the stop ID whatever it shows: running shows stop, stopped shows
        // open, anything else shows expired, so the click handler has to branch on mStatus again.
        item.setInt("ID", R.string.course_manage_panel_stop);
        if(mStatus == ON_RUNNING ) {
            item.setInt("resId", R.drawable.course_manage_stop);
            item.setString("title", getString(R.string.course_manage_panel_stop));
        } else if(mStatus == ON_STOP) {
            item.setInt("resId", R.drawable.course_manage_open);
            item.setString("title", getString(R.string.course_manage_panel_open));
        } else {
            item.setInt("resId", R.drawable.course_manage_expired);
            item.setString("title", getString(R.string.course_manage_panel_expired));
        }
        result.addItem(item);

        item = new DataItem();
        item.setInt("ID", R.string.course_manage_panel_copy);
        item.setString("title", getString(R.string.course_manage_panel_copy));
        item.setInt("resId", R.drawable.course_manage_copy);
        result.addItem(item);

        item = new DataItem();
        item.setInt("ID", R.string.course_manage_panel_chat);
        item.setString("title", getString(R.string.course_manage_panel_chat));
        item.setInt("resId", R.drawable.course_manage_chat);
        result.addItem(item);

        item = new DataItem();
        item.setInt("ID", R.string.course_manage_panel_order);
        item.setString("title", getString(R.string.course_manage_panel_order));
        item.setInt("resId", R.drawable.course_manage_order);
        result.addItem(item);

        item = new DataItem();
        item.setInt("ID", R.string.course_manage_panel_student);
        item.setString("title", getString(R.string.course_manage_panel_student));
        item.setInt("resId", R.drawable.course_manage_student);
        result.addItem(item);

        item = new DataItem();
        item.setInt("ID", R.string.course_manage_panel_parent);
        item.setString("title", getString(R.string.course_manage_panel_parent));
        item.setInt("resId", R.drawable.course_manage_parents);
        result.addItem(item);

        item = new DataItem();
        item.setInt("ID", R.string.course_manage_panel_teacher);
        item.setString("title", getString(R.string.course_manage_panel_teacher));
        item.setInt("resId", R.drawable.course_manage_teacher);
        result.addItem(item);
        return result;
    }

    @Override
    public void onClick(View v) {
        // Only the title view is registered with this listener, so the switch has one case.
        ButtonBlockUtil.block300ms(v);
        switch (v.getId()) {
            case R.id.item_name:
                modifyCourseTitle();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Guards against other adapter views; the only one registered here is mGridView.
        if(parent == mGridView) {
            DataItem item = mGridView.getDataItem(position);
            if(item.getInt("ID") == R.string.course_manage_panel_preview) {
                CourseDetailActivity.showDetailActivity(this, mCourseId, mCourseName);
            }  else if(item.getInt("ID") == R.string.course_manage_panel_edit) {
                CourseFormActivity.showModifyForm(this, mCourseId);
            }  else if(item.getInt("ID") == R.string.course_manage_panel_stop) {
                // Example: with mStatus 2 the tile reads stop and the task asks to close the
                // course (isOpen false); with 3 it asks to open it; an expired course sends no
                // request.
                if(mStatus == ON_RUNNING) {
                    new ChangeCourseStatusTask(mCourseId, false).execute();
                } else if(mStatus == ON_STOP) {
                    new ChangeCourseStatusTask(mCourseId, true).execute();
                }
            } else if(item.getInt("ID") == R.string.course_manage_panel_copy) {
                // CopyCourseActivity is started for a result, and its success code is handled in
                // onActivityResult.
                CopyCourseActivity.showCopyCourseActivity(this, mCourseId);
            } else if(item.getInt("ID") == R.string.course_manage_panel_chat) {
                ChatAvtivity.showChatActivity(this, mGroupId, mCourseName, true);
            } else if(item.getInt("ID") == R.string.course_manage_panel_order) {
                CourseOrdersActivity.showMyOrdersActivity(this, mCourseId);
            } else if(item.getInt("ID") == R.string.course_manage_panel_student) {
                CoursePersonnelListActivity.showMineCoursePersonnelActivity(this, mCourseId, mCourseName, CoursePersonnelListActivity.STUDENT);
            } else if(item.getInt("ID") == R.string.course_manage_panel_parent) {
                CoursePersonnelListActivity.showMineCoursePersonnelActivity(this, mCourseId, mCourseName, CoursePersonnelListActivity.PARENT);
            } else if(item.getInt("ID") == R.string.course_manage_panel_teacher) {
                CoursePersonnelListActivity.showMineCoursePersonnelActivity(this, mCourseId, mCourseName, CoursePersonnelListActivity.TEACHER);
            }
        }

    }

    /**
     * Renames the course on the server; on success the new title becomes mCourseName, so later
     * screen launches and the next rename popup use it.
     */
    private class UpdateCourseTitleTask extends ProgressTipsTask {
        private String mId;
        private String mTitle;

        public UpdateCourseTitleTask(String courseId, String courseTitle) {
            mId = courseId;
            mTitle = courseTitle;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiRecruit.updateCourseTitle(mId, mTitle);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown whether or not the rename succeeded; only success
            // changes local state.
            Tips.showTips(result.message);
            if(!result.hasError) {
                mCourseName = mTitle;
                mCourseTitleText.setText(mTitle);
                //刷新CourseHomeFragment页面
                CourseHomeFragment.setRefreshPage();
            }
        }

    }


    private void modifyCourseTitle() {
        final FormPopupWindow popup = new FormPopupWindow();
        // The popup is prefilled with the current name; OK sends its text as entered, and the
        // popup closes at once while the task runs.
        popup.inputText(mCourseName).inputHintText("请输入课程名称").title("更改课程名称").ok("确定").cancel("取消")
                .onOK(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UpdateCourseTitleTask(mCourseId, popup.inputText()).execute();
                        popup.dismiss();
                    }
                }).onCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        }).showInView(CourseControlPanelActivity.this.getWindow().getDecorView());
    }

    /**
     * Opens the course on the server when isOpen is true and stops it otherwise.
     */
    private class ChangeCourseStatusTask extends ProgressTipsTask {

        private String mId;
        private boolean mIsOpen;

        public ChangeCourseStatusTask(String courseId, boolean isOpen) {
            mId = courseId;
            mIsOpen = isOpen;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiRecruit.changeCourseStatus(mId, mIsOpen);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if(!result.hasError) {
                // Trace: a stopped course that is opened successfully becomes ON_RUNNING, the
                // label turns to the green status colour, and the rebuilt grid shows the stop tile
                // again.
                if(mIsOpen) {
                    mStatus = ON_RUNNING;
                } else {
                    mStatus = ON_STOP;
                }
                reFreshCourseStatus();
                // The grid must be rebuilt, not just relabelled, because the status tile's title
                // and icon are chosen from mStatus inside buildCoursePanelGridData.
                mGridView.setupData(buildCoursePanelGridData());
                //刷新CourseHomeFragment页面
                CourseHomeFragment.setRefreshPage();

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished copy closes this panel as well and flags the course home page to reload;
        // other result codes are ignored.
        if(resultCode == CopyCourseActivity.COPY_COURSE_ACTIVITY_RESULT) {
            finish();
            //刷新CourseHomeFragment页面
            CourseHomeFragment.setRefreshPage();
        }
    }
}
