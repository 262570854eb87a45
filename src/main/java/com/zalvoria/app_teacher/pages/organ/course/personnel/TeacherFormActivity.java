/*
 * Collects a new teacher's name, phone and remark for a course and posts them. setupViews binds
 * the three keys to FormData, restores saved values, wires the submit button and renders rows
 * built from FormData. Tapping the remark row opens a multi-line input screen; its result is
 * written into FormData and the rows are rebuilt. Submitting runs a task that copies FormData's
 * post item, adds the course id and sends it. On success, the personnel list is flagged for
 * refresh and the screen closes.
 */
package com.zalvoria.app_teacher.pages.organ.course.personnel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiProvider;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.MultiContentInputActivity;

/**
 * Form for adding a teacher to a course: name, phone and remark, posted with the course id.
 */
public class TeacherFormActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds the entered values. The rows, the saved state and the posted item all read from this
     * one object.
     */
    private final FormData mFormData = new FormData();
    private DataListView mListView;
    private String mCourseId = "";

    public static void showAddForm(Activity context, String courseId) {
        Intent intent = new Intent();
        intent.putExtra("courseId", courseId);
        intent.setClass(context, TeacherFormActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle data) {
        mCourseId = data.getString("courseId", "");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.teacher_form_activity);
        // All keys are bound before the saved state is restored and before buildFormViewData reads
        // values. Name and phone get a not-null tip string; remark is bound with 0 instead of a
        // string id.
        mFormData.bindSaveKey("realName", R.string.teacher_form_tips_not_null_realname);
        mFormData.bindSaveKey("phone", R.string.teacher_form_tips_not_null_phone);
        mFormData.bindSaveKey("remark", 0);
        mFormData.onRestoreInstanceState(savedInstanceState);
        mTopTitleView.setTitle("添加老师");

        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasErrorValue is checked on every click, and no request is sent while it reports
                // an error.
                if (!mFormData.hasErrorValue()) {
                    new CreateTeacherInfoTask().execute();
                }
            }
        });
        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellSelector(new FormCellSelector());
        // A transparent selector hides the list's pressed highlight on the form rows.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setOnItemClickListener(this);
        mListView.setupData(buildFormViewData());
    }

    /**
     * Called at setup and again after the remark changes, so each row shows the current FormData
     * value. Rows go name, phone, remark. Name and phone use cellStyle 1 and the remark uses 7;
     * only phone asks for numeric input.
     */
    private DataResult buildFormViewData() {
        DataResult result = new DataResult();
        FormItemUtil.with(mFormData).formKey("realName").hint(R.string.basic_info_form_hint_input).title(R.string.teacher_form_title_realname).value(mFormData.getFormValue("realName")).top10Dp(true).cellStyle(1).into(result);
        FormItemUtil.with(mFormData).formKey("phone").hint(R.string.basic_info_form_hint_input).inputTypeNumber().title(R.string.teacher_form_title_phone).value(mFormData.getFormValue("phone")).cellStyle(1).into(result);
        FormItemUtil.with(mFormData).formKey("remark").hint(R.string.basic_info_form_hint_input).title(R.string.teacher_form_title_remark).value(mFormData.getFormValue("remark")).cellStyle(7).into(result);
        return result;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the entered values into the saved state so that a recreated screen gets them back
        // in setupViews.
        mFormData.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The remark row is matched by its title string id, so giving that row another title
        // resource also changes this match.
        if (FormItemUtil.with(mListView.getDataItem(position)).ID() == R.string.teacher_form_title_remark) {
            MultiContentInputActivity.with(this).setFirstContent(mFormData.getFormValue("remark")).setAllowEmpty(true)
                    .setMaxCnWordsNum(200).setTitle("输入备注信息").setHintText("请输入备注信息，限200字以内").show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check keeps a result without data from being read. The remark is replaced and
        // the whole form rebuilt so the row shows the new text.
        if (resultCode == MultiContentInputActivity.MULTI_CONTENT_INPUT_RESULT_CODE && data != null) {
            mFormData.setString("remark", data.getStringExtra("content"));
            mListView.setupData(buildFormViewData());
        }
    }

    private class CreateTeacherInfoTask extends ProgressTipsTask {
        @Override
        protected DataResult doInBackground(String... params) {
            // The copy gets courseId, so FormData's own post item is left without it.
            DataItem postItem = mFormData.getPostItem().makeCopy();
            postItem.setString("courseId", mCourseId);
            return ApiProvider.createTeacherInfo(postItem);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server's message is shown both on success and on failure.
            Tips.showTips(result.message);
            if (!result.hasError) {
                // Flags the personnel list to reload, then closes this form.
                CoursePersonnelListActivity.setRefreshPage();
                TeacherFormActivity.this.finish();
            }
        }
    }
}
