/*
 * Shows one class's archive page: a teacher list above a student grid, filled from the class info
 * the grid's loader fetches through ApiStudentInfo. Tapping 编辑 switches to edit mode, in which
 * cell taps collect member ids into two static lists that the edit-bar buttons (remove, transfer,
 * add, upgrade) send to the server through background tasks. Every task's finish handler leaves
 * edit mode and reloads the grid. Reloads reuse the cached result unless the static mIsRefresh
 * flag is set, so a refetch needs that flag set before refreshData is called. The flag can be set
 * by this page or from elsewhere through setPageNeedRefresh.
 */
package com.zalvoria.app_teacher.pages.kindergarten.studentfile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiStudentInfo;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.studentfile.StudentDetailStepOneActivity;
import com.zalvoria.libsv2.page.studentfile.StudentFileCompletedEvents;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.widget.LoadingTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StudentFileClassDetailActivity extends KwbBaseActivity implements OnClickListener {

    /**
     * Id of the class shown; it is sent with every server call made from this page.
     */
    private String mClassId;
    /**
     * Grade label shown in brackets after the class name in the title; set from the fetched class
     * info or from a successful upgrade.
     */
    private String mGradeStr;
    private String mClassName;
    /**
     * Grade id from the class info; UpgradeTask sends it with the class id.
     */
    private String mGradeId;
    private String mSchoolId;
    /**
     * True while the edit bar is shown. fetchData copies it into every item's "isEdit" value,
     * which the cells read to choose between ticking and opening or dialling.
     */
    private boolean mIsEdit = false;
    /**
     * Cached class info. fetchData fetches it again only when it is null or when mIsRefresh is
     * set.
     */
    private DataResult mResult;
    /**
     * Teacher rows, rebuilt from the "teachers" array of mResult on every load.
     */
    private DataResult mTeacherResult;


    /**
     * The bundle keys written here must match the keys onInitParams reads.
     */
    public static void showStudentFileClassDetailActivity(Activity context, String schoolId, String classId, String className) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("schoolId", schoolId);
        bundle.putString("classId", classId);
        bundle.putString("className", className);
        intent.putExtras(bundle);
        intent.setClass(context, StudentFileClassDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Static, so setPageNeedRefresh can request a refetch without an instance; onResume and
     * fetchData read it, and fetchData clears it after each load.
     */
    private static boolean mIsRefresh = false;
    /**
     * Ids of ticked students. They are static so the static cell classes can add and remove ids;
     * the 编辑 button clears them.
     */
    private static ArrayList<String> mStudentIds = new ArrayList<>();
    /**
     * Ids of ticked teachers, filled by TeacherListDataCell by "userId".
     */
    private static ArrayList<String> mTeacherIds = new ArrayList<>();

    LinearLayout mMainlayout;
    TopTitleView mTitleView;
    private DataListView mListView;
    private DataGridView mGridView;
    private LinearLayout mEditBar;
    private TextView mEditDelete;
    private TextView mEditAdd;
    private TextView mEditUpGrade;
    private TextView mEditChange;
    private ChooseClassPopupWindow mPopupWindow;

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mSchoolId = bundle.getString("schoolId");
        mClassId = bundle.getString("classId");
        mClassName = bundle.getString("className");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.student_file_class_detail_activity);
        final LoadingTextView loadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
        loadingTextView.showLoadingText();

        mMainlayout = (LinearLayout) findViewById(R.id.layout);

        mTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTitleView.setTitle(mClassName + "档案");
        mTitleView.getGoBackButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 编辑 starts edit mode with no member ticked, and reloads to show the ticks and the edit bar.
        mTitleView.setRightButtonText("编辑");
        mTitleView.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsEdit = true;
                mStudentIds.clear();
                mTeacherIds.clear();
                mGridView.refreshData();
            }
        });

        mEditBar = (LinearLayout) findViewById(R.id.class_detail_edit_bar);
        mEditBar.setVisibility(View.GONE);

        mEditDelete = (TextView) findViewById(R.id.student_file_class_delete);
        mEditDelete.setOnClickListener(this);

        mEditChange = (TextView) findViewById(R.id.student_file_class_change);
        mEditChange.setOnClickListener(this);

        mEditAdd = (TextView) findViewById(R.id.student_file_class_add);
        mEditAdd.setOnClickListener(this);

        mEditUpGrade = (TextView) findViewById(R.id.student_file_class_upgrade);
        mEditUpGrade.setOnClickListener(this);

        mListView = (DataListView) findViewById(R.id.student_file_class_detail_listview);
        mListView.setDataCellClass(TeacherListDataCell.class);
        // A colour of 0 is fully transparent, so a pressed row shows no highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setScrollEnable(false);

        mGridView = (DataGridView) findViewById(R.id.student_file_class_detail_gridview);
        mGridView.setDataCellClass(StudentListDataCell.class);
        mGridView.setSelector(new ColorDrawable(0));
        mGridView.setScrollEnable(false);
        mGridView.setDataLoader(new DataLoader() {

            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                // pageAt and pageSize are ignored: the whole class comes back in one result. A new
                // fetch replaces the cached grade id and label.
                if (mResult == null || mIsRefresh){
                    mResult = ApiStudentInfo.getClassInfo(mClassId);
                    mGradeId = mResult.detailinfo.getString("gradeId");
                    mGradeStr = mResult.detailinfo.getString("gradeStr");
                }
                // Cleared on every load, so one call to setPageNeedRefresh causes at most one
                // refetch.
                mIsRefresh = false;
                final DataItemArray teacherArr = mResult.detailinfo.getDataItemArray("teachers");
                // View.post runs this on the UI thread, where the title, the edit bar and the
                // teacher list may be changed.
                mGridView.post(new Runnable() {
                    @Override
                    public void run() {
                    	mTitleView.setTitle(mClassName + "(" + mGradeStr + ")");
                    	mTeacherResult = new DataResult();
                    	mTeacherResult.append(teacherArr);
                        if (mIsEdit) {
                            mEditBar.setVisibility(View.VISIBLE);
                            mTeacherResult.setAllItemsToBooleanValue("isEdit", true);
                        } else {
                            mEditBar.setVisibility(View.GONE);
                            mTeacherResult.setAllItemsToBooleanValue("isEdit", false);
                        }
                        mListView.setupData(mTeacherResult);
                        loadingTextView.hide();
                    }
                });
                // Flags every student item so StudentListDataCell.bindData shows or hides its tick
                // box to match the current mode.
                if (mIsEdit) {
                    mResult.setAllItemsToBooleanValue("isEdit", true);
                } else {
                    mResult.setAllItemsToBooleanValue("isEdit", false);
                }
                return mResult;
            }

        }, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles refresh requests made while another page was in front, such as one made through
        // setPageNeedRefresh.
        if (mIsRefresh && mGridView != null){
            mGridView.refreshData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the student detail page that carries isRefresh=true leaves edit mode
        // and forces a refetch; any other result is ignored.
        if (resultCode == StudentDetailStepOneActivity.STUDENT_FILE_STEP_ONE_STEP_RESULT && data != null && data.getExtras() != null
                && data.getExtras().getBoolean("isRefresh")) {
            mIsEdit = false;
            mIsRefresh = true;
            mGridView.refreshData();
        }
    }

    /**
     * Also marks the class list page, because changes to a class's members are shown there too.
     */
    public static void setPageNeedRefresh() {
        mIsRefresh = true;
        StudentFileClassListActivity.setPageNeedRefresh();
    }

    private static class StudentListDataCell extends DataCell {

        private RelativeLayout mLayout;
        private ImageView mHeadImg;
        private TextView mTitle;
        private ImageView mCheck;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.student_file_class_detail_grid_item;
        }

        @Override
        public void bindView() {
            mLayout = (RelativeLayout) findViewById(R.id.student_item_layout);
            mTitle = (TextView) findViewById(R.id.item_title);
            mHeadImg = (ImageView) findViewById(R.id.item_headimg);
            mHeadImg = (ImageView) findViewById(R.id.item_headimg);
            // Four head images per row, after 68dp of margins is taken from the screen width. If
            // dip2px(68) gives 204 on a 1080-pixel-wide screen, each image is (1080 - 204) / 4 =
            // 219 pixels square.
            int width = (DeviceUtil.getScreenPixelsWidth() - DeviceUtil.dip2px(68)) / 4;
            ViewUtil.width(mHeadImg).setWidth(width).setHeight(width);
            mCheck = (ImageView) findViewById(R.id.item_checkbox);
            mLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In edit mode a tap toggles the item's "isChecked" value and its id in
                    // mStudentIds together, so the two stay in step.
                    if (mDetail.getBool("isEdit")) {
                        if (mDetail.getBool("isChecked")) {
                            mStudentIds.remove(mDetail.getString("id"));
                            mCheck.setImageDrawable(mAdapter.getContext().getResources().getDrawable(R.drawable.picture_unselected));
                            mDetail.setBool("isChecked", false);
                        } else {
                            mStudentIds.add(mDetail.getString("id"));
                            mCheck.setImageDrawable(mAdapter.getContext().getResources().getDrawable(R.drawable.picture_selected));
                            mDetail.setBool("isChecked", true);
                        }
                    } else {
                        // Records this page as the one that follows a completed student file, then
                        // opens the student's detail page by its "id".
                        StudentFileCompletedEvents.AfterCompletedStudentFileActivityClass = StudentFileClassDetailActivity.class;
                        StudentDetailStepOneActivity.showStudentDetailStepOneActivity((Activity)mAdapter.getContext(),mDetail.getString("id"));
                    }
                }

            });
        }

        @Override
        public void bindData() {
            mTitle.setText(mDetail.getString("childName"));
            // An empty or missing "headImgUrl" shows the default head picture, which is also used
            // as placeholder and error image for a remote URL.
            if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
                Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl"))
                        .resize(DeviceUtil.dip2px(75), DeviceUtil.dip2px(75)).centerCrop()
                        .placeholder(R.drawable.mine_baby_square_headpic_default).error(R.drawable.mine_baby_square_headpic_default)
                        .into(mHeadImg);
            } else {
                Picasso.with(mAdapter.getContext()).load(R.drawable.mine_baby_square_headpic_default).into(mHeadImg);
            }
            if (mDetail.getBool("isEdit")) {
                mCheck.setVisibility(View.VISIBLE);
                if (mDetail.getBool("isChecked")) {
                    mCheck.setImageDrawable(mAdapter.getContext().getResources().getDrawable(R.drawable.picture_selected));
                } else {
                    mCheck.setImageDrawable(mAdapter.getContext().getResources().getDrawable(R.drawable.picture_unselected));
                }
            } else {
                // Outside edit mode the tick is cleared on each bound item, so it is not shown
                // ticked when edit mode starts again.
                mDetail.setBool("isChecked", false);
                mCheck.setVisibility(View.GONE);
            }
        }
    }

    private static class TeacherListDataCell extends DataCell {

        private RelativeLayout mLayout;
        private TextView mRoleName;
        private TextView mRealName;
        private ImageView mPhone;
        private ImageView mCheck;

        @Override
        public int getCellViewLayoutID() {
            return R.layout.student_file_class_detail_teacher_list_item;
        }

        @Override
        public void bindView() {
            mLayout = (RelativeLayout) findViewById(R.id.tearcher_item_layout);
            mCheck = (ImageView) findViewById(R.id.item_checkbox);
            mRoleName = (TextView) findViewById(R.id.item_role_name);
            mRealName = (TextView) findViewById(R.id.item_real_name);
            mPhone = (ImageView) findViewById(R.id.item_phone);
            mLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same toggle as the student cell, but teachers are tracked by "userId" in
                    // mTeacherIds.
                    if (mDetail.getBool("isEdit")) {
                        if (mDetail.getBool("isChecked")) {
                            mTeacherIds.remove(mDetail.getString("userId"));
                            mCheck.setImageDrawable(mAdapter.getContext().getResources()
                                    .getDrawable(R.drawable.common_checkbox_style_unchecked));
                            mDetail.setBool("isChecked", false);
                        } else {
                            mTeacherIds.add(mDetail.getString("userId"));
                            mCheck.setImageDrawable(mAdapter.getContext().getResources()
                                    .getDrawable(R.drawable.common_checkbox_style_checked));
                            mDetail.setBool("isChecked", true);
                        }
                    } else {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call; rows with no phone do nothing.
                        if (!TextUtils.isEmpty(mDetail.getString("phone"))) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + mDetail.getString("phone")));
                            mAdapter.getContext().startActivity(intent);
                        }
                    }
                }

            });
        }

        @Override
        public void bindData() {
            mRoleName.setText(mDetail.getString("roleName"));
            mRealName.setText(mDetail.getString("realName"));

            if (mDetail.getBool("isEdit")) {
                mCheck.setVisibility(View.VISIBLE);
                if (mDetail.getBool("isChecked")) {
                    mCheck.setImageDrawable(mAdapter.getContext().getResources().getDrawable(R.drawable.common_checkbox_style_checked));
                } else {
                    mCheck.setImageDrawable(mAdapter.getContext().getResources().getDrawable(R.drawable.common_checkbox_style_unchecked));
                }
            } else {
                mDetail.setBool("isChecked", false);
                mCheck.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);
        switch (v.getId()) {
        case R.id.student_file_class_delete:
            // Either string is null when its list is empty; TextUtils.isEmpty treats null as
            // empty, so only an empty selection of both kinds stops here.
            final String studentIds = putArrayList2StringWithComma(mStudentIds);
            final String teacherIds = putArrayList2StringWithComma(mTeacherIds);
            if (TextUtils.isEmpty(studentIds) && TextUtils.isEmpty(teacherIds)) {
                Tips.showTips("没有选择移除对象");
                return;
            }
            // Any answer other than the positive button cancels the removal, leaves edit mode and
            // refetches, so the ticks disappear.
            Tips.showConfirm("确定要移除这些学生吗？", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The id strings were built before the dialog was shown, so later ticks do
                        // not change what this removes.
                        new DeleteClassTask(teacherIds, studentIds, mClassId, mSchoolId).execute();
                    } else {
                        mIsEdit = false;
                        mIsRefresh = true;
                        mGridView.refreshData();
                    }
                }
            });
            break;
        case R.id.student_file_class_change:
            final String students = putArrayList2StringWithComma(mStudentIds);
            final String teachers = putArrayList2StringWithComma(mTeacherIds);
            if (TextUtils.isEmpty(students) && TextUtils.isEmpty(teachers)) {
                Tips.showTips("没有选择转班对象");
                return;
            }
            // The transfer target is chosen in the popup. Its callback returns the target class
            // id, which goes to ChangeClassTask as the new class with mClassId as the old one.
            mPopupWindow = ChooseClassPopupWindow.build();
            mPopupWindow.setClickBackListener(new ChooseClassPopupWindow.OnClickBackListener() {

                @Override
                public void back(final String id, String name) {
                    Tips.showConfirm("确定要将这些学生转班吗？", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                new ChangeClassTask(teachers, students, id, mClassId, mSchoolId).execute();
                            } else {
                                // Declining keeps nothing: edit mode ends, the data is refetched
                                // and the popup is closed.
                                mIsEdit = false;
                                mIsRefresh = true;
                                mGridView.refreshData();
                                mPopupWindow.dismiss();
                            }
                        }
                    });
                }
            });
            mPopupWindow.showInView(mMainlayout, mSchoolId);
            break;
        case R.id.student_file_class_add:
            // Opens the add page, then leaves edit mode at once. mIsRefresh is not set, so this
            // reload reuses the cached result.
            AddStudentActivity.showAddStudentActivity(this, mClassId, mClassName);
            mIsEdit = false;
            mGridView.refreshData();
            StudentFileClassListActivity.setPageNeedRefresh();
            break;
        case R.id.student_file_class_upgrade:
            // Sends mGradeId as last loaded; it is null if no load has finished yet.
            new UpgradeTask(mClassId, mGradeId).execute();
            break;
        }
    }

    /**
     * Joins the ids with commas: ["a", "b", "c"] builds "a,b,c," and the last comma is dropped to
     * give "a,b,c". An empty list returns null, not "".
     */
    private String putArrayList2StringWithComma(ArrayList<String> list) {
        String userIds = null;
        if (list.size() > 0) {
            StringBuilder ids = new StringBuilder();
            for (String id : list) {
                ids.append(id);
                ids.append(",");
            }
            ids.deleteCharAt(ids.length() - 1);
            userIds = ids.toString();
        }
        return userIds;
    }

    private class UpgradeTask extends SilentTask {

        private String mClassId;
        private String mGradeId;

        public UpgradeTask(String classId, String gradeId) {
            mClassId = classId;
            mGradeId = gradeId;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiStudentInfo.upgradeClass(mClassId, mGradeId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown whether or not the upgrade worked.
            Tips.showTips(result.message);
            // Only a successful result with a non-empty "gradeStr" updates the grade and title.
            // Otherwise the old values stay.
            if (!result.hasError && !TextUtils.isEmpty(result.detailinfo.getString("gradeStr"))) {
                // The outer field is named in full because this task's own mGradeId hides it.
                StudentFileClassDetailActivity.this.mGradeId = result.detailinfo.getString("gradeId");
                mGradeStr = result.detailinfo.getString("gradeStr");
                mClassName = result.detailinfo.getString("className");
                mTitleView.setTitle(mClassName + "(" + mGradeStr + ")");
            }
            mIsEdit = false;
            // mIsRefresh is not set, so the cached result is reused. The posted title update in
            // fetchData then writes the title again from the new name and grade.
            mGridView.refreshData();
            StudentFileClassListActivity.setPageNeedRefresh();
        }
    }

    private class DeleteClassTask extends SilentTask {

        /**
         * These fields hide the activity's static lists. Inside this task they are the
         * comma-joined strings taken when the user confirmed.
         */
        private String mTeacherIds;
        private String mStudentIds;
        private String mClassId;
        private String mSchoolId;

        public DeleteClassTask(String teacherIds, String studentIds, String classId, String schoolId) {
            mTeacherIds = teacherIds;
            mStudentIds = studentIds;
            mClassId = classId;
            mSchoolId = schoolId;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            // The API takes students before teachers, the reverse of the constructor's order.
            return ApiStudentInfo.deleteClassMember(mStudentIds, mTeacherIds, mClassId, mSchoolId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            // Runs on success and failure alike: edit mode ends, a refetch is forced and the class
            // list page is marked for refresh.
            mIsEdit = false;
            mIsRefresh = true;
            mGridView.refreshData();
            StudentFileClassListActivity.setPageNeedRefresh();
        }
    }

    private class ChangeClassTask extends SilentTask {

        private String mTeacherIds;
        private String mStudentIds;
        private String mNewClassId;
        private String mOldClassId;
        private String mSchoolId;

        public ChangeClassTask(String teacherIds, String studentIds, String newClassId, String oldClassId, String schoolId) {
            mTeacherIds = teacherIds;
            mStudentIds = studentIds;
            mNewClassId = newClassId;
            mOldClassId = oldClassId;
            mSchoolId = schoolId;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiStudentInfo.changeClass(mStudentIds, mTeacherIds, mNewClassId, mOldClassId, mSchoolId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {

            // On success the popup shows its success layout and closes one second later. On
            // failure only the server message is shown and the popup stays open.
            if (!result.hasError) {
                if (mPopupWindow != null) {
                    mPopupWindow.setSuccessLayoutVislble();
                    mGridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPopupWindow.dismiss();
                        }
                    }, 1000);
                }
            }else{
                Tips.showTips(result.message);
            }
            // Whatever the outcome, edit mode ends and the member lists are fetched again, because
            // members may have moved.
            mIsEdit = false;
            mIsRefresh = true;
            mGridView.refreshData();
            StudentFileClassListActivity.setPageNeedRefresh();
        }
    }
}
