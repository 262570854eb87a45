/*
 * Screen for entering a new student's name and two guardian phone numbers and posting them for a
 * given class. Callers start it through showAddStudentActivity, whose extras onInitParams reads
 * back. setupViews binds the form's save keys. It then gives the list a loader that fetches the
 * current user's info, seeds mFormData with it and builds three form rows. The title bar's right
 * button posts the form through AddStudentTask, which adds the class id and, on success, marks the
 * class detail page for refresh and closes the screen.
 */
package com.zalvoria.app_teacher.pages.kindergarten.studentfile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiStudentInfo;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * 添加学生资料
 */
public class AddStudentActivity extends KwbBaseActivity {

    private DataListView mListView;
    private String mClassId;
    private String mClassName;

    private final FormData mFormData = new FormData();

    /**
     * The extra keys classId and className must match the ones read in onInitParams.
     */
    public static void showAddStudentActivity(Activity activity, String classId, String className) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("className", className);
        intent.putExtras(bundle);
        intent.setClass(activity, AddStudentActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
        mClassId = params.getString("classId");
        mClassName = params.getString("className");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.student_file_add_student_activity);

        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null or empty class name falls back to a fixed "add student" title.
        if (TextUtils.isEmpty(mClassName)) {
            topTitleView.setTitle("添加学生");
        } else {
            topTitleView.setTitle(mClassName);
        }
        topTitleView.setRightButtonText("添加");
        topTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission starts only when the form reports no invalid value; otherwise the tap
                // does nothing.
                if (!mFormData.hasErrorValue()) {
                    new AddStudentTask().execute();
                }
            }
        });

        // Keys are bound before the loader is set, so they are in place when fetched data seeds
        // the form.
        initFormSettings();

        mListView = (DataListView) findViewById(R.id.student_file_add_student_listview);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setSelector(new ColorDrawable(0));
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int page, int pageSize) {
                // 获取用户信息
                DataResult result = ApiUser.accessUserInfo();
                // Turns the numeric sex field into display text: 1 becomes 男 (male), any other
                // value becomes 女 (female).
                if (1 == result.detailinfo.getInt("sex")) {
                    result.detailinfo.setString("sex", "男");
                } else {
                    result.detailinfo.setString("sex", "女");
                }

                // The user record becomes the form's source, and the rows below read their values
                // back through getFormValue.
                mFormData.initSourceData(result.detailinfo);
                return buildFormViewData();
            }
        }, true);
    }

    private void initFormSettings() {
        mFormData.bindSaveKey("childName", 0);
        mFormData.bindSaveKey("keeperMobile", 0);
        mFormData.bindSaveKey("othKeeperMobile", 0);
    }

    /**
     * Each row ties a form key to its hint, title and current value; the two phone rows also set a
     * number input type.
     */
    private DataResult buildFormViewData() {
        DataResult result = new DataResult();
        FormItemUtil.with(mFormData).formKey("childName").hint(R.string.basic_info_form_hint_input).title("姓名")
                .value(mFormData.getFormValue("childName")).cellStyle(1).into(result);

        FormItemUtil.with(mFormData).formKey("keeperMobile").hint(R.string.basic_info_form_hint_input).inputTypeNumber().title("家长电话1")
                .value(mFormData.getFormValue("keeperMobile")).cellStyle(1).into(result);

        FormItemUtil.with(mFormData).formKey("othKeeperMobile").hint(R.string.basic_info_form_hint_input).inputTypeNumber()
                .title("家长电话2").value(mFormData.getFormValue("othKeeperMobile")).cellStyle(1).into(result);

        return result;
    }

    /**
     * doInBackground builds and sends the add request; onTaskFinished reports the outcome.
     */
    private class AddStudentTask extends ProgressTipsTask {
        @Override
        protected DataResult doInBackground(String... params) {
            // The class id is set on the object returned by makeCopy, not on the post item itself,
            // and comes from the extras read at start.
            DataItem dataItem = mFormData.getPostItem().makeCopy();
            dataItem.setString("classId", mClassId);
            return ApiStudentInfo.addStudentInfo(dataItem);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown on failure and on success; only success sets the refresh
            // flag and closes the screen.
            Tips.showTips(result.message);
            if (!result.hasError) {
                //更新班级学生资料主页列表
                StudentFileClassDetailActivity.setPageNeedRefresh();
                finish();
            }
        }
    }

}
