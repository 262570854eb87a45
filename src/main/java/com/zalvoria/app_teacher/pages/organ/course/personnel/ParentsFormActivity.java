/*
 * Shows a form for adding a parent to a course, collecting name, phone, one or more children, a
 * relationship and a remark, and submits it in the background. The picked children live in
 * mPickedChildren, which is filled from the launch extras, then from saved state, and later from
 * the children chooser's result. After each change the comma-joined child ids are written into the
 * form under "childrenIds" and the whole cell list is rebuilt with buildFormViewData. Dictionary,
 * remark and children choices come back through onActivityResult, which tells them apart by result
 * code. A successful submit asks the personnel list to refresh and closes this screen.
 */
package com.zalvoria.app_teacher.pages.organ.course.personnel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiProvider;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.CheckDictActivity;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.MultiContentInputActivity;

public class ParentsFormActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
    private final FormData mFormData = new FormData();
    /**
     * Child items carrying "id" and "realName"; their ids become the form's childrenIds value and
     * their names become the text shown in the children cell.
     */
    private final DataItemArray mPickedChildren = new DataItemArray();
    private DataListView mListView;
    private String mCourseId = "", mCourseName = "";

    /**
     * Opens the form with no children chosen, because no "childrenList" extra is added.
     */
    public static void showAddForm(Activity context, String courseId, String courseName) {
        Intent tmpIntent = new Intent();
        tmpIntent.putExtra("courseId", courseId);
        tmpIntent.putExtra("courseName", courseName);
        tmpIntent.setClass(context, ParentsFormActivity.class);
        context.startActivity(tmpIntent);
    }

    /**
     * Opens the form with one child already chosen, packed as a one-item list under "childrenList"
     * so onInitParams reads it the same way as a chooser result.
     */
    public static void showAddFormFromChildrenList(Activity context, String courseId, String courseName, String childrenId, String childrenName) {
        DataItemArray pickedChildren = new DataItemArray();
        DataItem tmpItem = new DataItem();
        tmpItem.setString("id", childrenId);
        tmpItem.setString("realName", childrenName);
        pickedChildren.add(tmpItem);

        Intent tmpIntent = new Intent();
        tmpIntent.putExtra("courseId", courseId);
        tmpIntent.putExtra("courseName", courseName);
        tmpIntent.putExtra("childrenList", pickedChildren);
        tmpIntent.setClass(context, ParentsFormActivity.class);
        context.startActivity(tmpIntent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle data) {
        mCourseId = data.getString("courseId", "");
        mCourseName = data.getString("courseName", "");
        // The launch extras replace any earlier picks; saved state, if present, overrides them
        // again in setupViews.
        mPickedChildren.clear().append((DataItemArray) data.getParcelable("childrenList"));
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.parents_form_activity);
        initFormSettings();

        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("添加家长");
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new create task is started only when the form holds no error value; otherwise
                // nothing is submitted.
                if (!mFormData.hasErrorValue()) {
                    new CreateRelativeInfoTask().execute();
                }
            }
        });

        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setOnItemClickListener(this);

        if (savedInstanceState != null) {
            mFormData.onRestoreInstanceState(savedInstanceState);
            // Restoring the picked children here, after the launch extras were read, makes the
            // saved selection win over the one the screen was opened with.
            mPickedChildren.clear().append((DataItemArray) savedInstanceState.getParcelable("pickedChildren"));
        }

        // Recomputes childrenIds from the current picks so the form value matches the list after
        // both a fresh start and a restore.
        mFormData.syncString("childrenIds", buildPickedChildrenString("id"));
        mListView.setupData(buildFormViewData());
    }

    private void initFormSettings() {
        // The resources passed here are the not-null tips strings; relationshipId and remark pass
        // 0 instead.
        mFormData.bindSaveKey("realName", R.string.parents_form_tips_not_null_realname);
        mFormData.bindSaveKey("phone", R.string.parents_form_tips_not_null_phone);
        mFormData.bindSaveKey("childrenIds", R.string.parents_form_tips_not_null_children);
        mFormData.bindSaveKey("relationshipId", 0);
        mFormData.bindSaveKey("relationshipValue", R.string.parents_form_tips_not_null_relationship);
        mFormData.bindSaveKey("remark", 0);
    }

    /**
     * Joins the given field of every picked child with commas, skipping null items and empty
     * values; for ids "12", "" and "7" the result is "12,7", and with no picks it is "".
     */
    private String buildPickedChildrenString(String key) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < mPickedChildren.size(); ++i) {
            DataItem tmpItem = mPickedChildren.getItem(i);
            if (tmpItem != null) {
                String itemString = tmpItem.getString(key);
                if (!TextUtils.isEmpty(itemString)) {
                    // A comma is added only before the second and later values, so there is never
                    // a leading, trailing or doubled comma.
                    if (stringBuffer.length() > 0) {
                        stringBuffer.append(",");
                    }
                    stringBuffer.append(itemString);
                }
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Builds every cell from the current form values, so callers rebuild the whole list rather
     * than patching one cell.
     */
    private DataResult buildFormViewData() {
        DataResult dataResult = new DataResult();

        FormItemUtil.with(mFormData)
                .formKey("realName")
                .hint(R.string.basic_info_form_hint_input)
                .title(R.string.parents_form_title_realname)
                .value(mFormData.getFormValue("realName"))
                .top10Dp(true)
                .cellStyle(1)
                .into(dataResult);

        FormItemUtil.with(mFormData)
                .formKey("phone")
                .hint(R.string.basic_info_form_hint_input)
                .inputTypeNumber()
                .title(R.string.parents_form_title_phone)
                .value(mFormData.getFormValue("phone"))
                .cellStyle(1)
                .into(dataResult);

        // This cell's form key holds child ids, but it displays the joined child names instead.
        FormItemUtil.with(mFormData)
                .formKey("childrenIds")
                .hint(R.string.basic_info_form_hint_choose)
                .title(R.string.parents_form_title_children)
                .value(buildPickedChildrenString("realName"))
                .hasArrow(true)
                .cellStyle(4)
                .into(dataResult);

        // The relationship cell displays and keys on relationshipValue; relationshipId is kept
        // only in the form data.
        FormItemUtil.with(mFormData)
                .formKey("relationshipValue")
                .hint(R.string.basic_info_form_hint_choose)
                .title(R.string.parents_form_title_relationship)
                .value(mFormData.getFormValue("relationshipValue"))
                .hasArrow(true)
                .cellStyle(4)
                .into(dataResult);

        FormItemUtil.with(mFormData)
                .formKey("remark")
                .hint(R.string.basic_info_form_hint_input)
                .title(R.string.parents_form_title_remark)
                .value(mFormData.getFormValue("remark"))
                .cellStyle(7)
                .into(dataResult);

        return dataResult;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle data) {
        super.onSaveInstanceState(data);
        mFormData.onSaveInstanceState(data);
        // The picked children are saved apart from the form data because the form keeps only the
        // joined ids, not the names shown in the cell.
        data.putParcelable("pickedChildren", mPickedChildren);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The title resource each cell was built with serves as its ID, so a click is matched by
        // comparing against those same resources.
        int itemId = FormItemUtil.with(mListView.getDataItem(position)).ID();

        if (itemId == R.string.parents_form_title_children) {
            ParentsChooseStudentsActivity.showChooseStudents(this, mCourseId, mCourseName, mPickedChildren);
        } else if (itemId == R.string.parents_form_title_relationship) {
            // Type 3 is the dictionary type that onActivityResult checks for before it accepts a
            // relationship.
            CheckDictActivity.showDict(this, 3, null, "选择家长与学生的关系");
        } else if (itemId == R.string.parents_form_title_remark) {
            MultiContentInputActivity.with(this)
                    .setFirstContent(mFormData.getFormValue("remark"))
                    .setAllowEmpty(true)
                    .setMaxCnWordsNum(200)
                    .setTitle("输入备注信息").setHintText("请输入备注信息，限200字以内")
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code, not the request code, decides which picker answered.
        if (resultCode == CheckDictActivity.CHECK_DICT_RESULT) {
            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                int checkType = extras.getInt("checkType");
                DataItem selectedDetail = extras.getParcelable("selectedDetail");
                if (checkType == 3) {
                    // Both the id and the displayed value are stored, since the form shows the
                    // value while the id is stored separately.
                    mFormData.setString("relationshipId", selectedDetail.getString("id"));
                    mFormData.setString("relationshipValue", selectedDetail.getString("value"));
                    mListView.setupData(buildFormViewData());
                }
            }
        } else if (resultCode == MultiContentInputActivity.MULTI_CONTENT_INPUT_RESULT_CODE) {
            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                String content = extras.getString("content");
                mFormData.setString("remark", content);
                mListView.setupData(buildFormViewData());
            }
        } else if (resultCode == ParentsChooseStudentsActivity.RESULT_CODE) {
            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                // The chooser returns the whole new selection, which replaces the old one instead
                // of adding to it.
                mPickedChildren.clear().append((DataItemArray) extras.getParcelable("selectedStudents"));
                mFormData.setString("childrenIds", buildPickedChildrenString("id"));
                mListView.setupData(buildFormViewData());
            }
        }
    }

    private class CreateRelativeInfoTask extends ProgressTipsTask {
        @Override
        protected DataResult doInBackground(String... stirngs) {
            // A copy of the post item is sent, so adding courseId here leaves the form's own post
            // item unchanged.
            DataItem postItem = mFormData.getPostItem().makeCopy();
            postItem.setString("courseId", mCourseId);

            return ApiProvider.createRelativeInfo(postItem);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown whether or not the request failed.
            Tips.showTips(result.message);

            if (!result.hasError) {
                // The personnel list is flagged for refresh before this screen closes, so the new
                // parent appears there.
                CoursePersonnelListActivity.setRefreshPage();
                ParentsFormActivity.this.finish();
            }
        }
    }
}
