/*
 * Shows a form that adds a student to a course or edits an existing student. The mode depends on
 * whether a student id was passed in. setupViews fills the shared mFormData and mSelectedCourses
 * in one of three ways: from saved state, from the current course when adding, or from a server
 * fetch when editing. Each picker or child-screen result writes back into mFormData and rebuilds
 * every cell through buildFormViewData. The "courseIds" form value is the comma-joined ids of
 * mSelectedCourses, so it is recomputed each time that list changes. Submitting runs
 * SaveChildrenInfoTask; on success it marks the personnel list and detail pages for refresh and
 * closes.
 */
package com.zalvoria.app_teacher.pages.organ.course.personnel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiProvider;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.location.BDLocationManager;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.CheckAssociateDictActivity;
import com.zalvoria.libsv2.page.common.DatePickerDialog;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.MultiContentInputActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;

/**
 * 添加孩子、编辑孩子
 */
public class StudentFormActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Single store of form values. Cells read it in buildFormViewData, result handlers write it,
     * and the save task posts its post item.
     */
    private final FormData mFormData = new FormData();
    private final PhotoPicker mPhotoPicker = new PhotoPicker(this);
    /**
     * Courses the student will belong to. The ids feed the "courseIds" form value and the titles
     * feed the courses cell text.
     */
    private final DataItemArray mSelectedCourses = new DataItemArray();
    private DataListView mListView;
    /**
     * Empty means add mode. A non-empty id changes the title, hides the import row and loads the
     * student from the server.
     */
    private String mStudentId = "";
    private String mCourseId = "";
    private String mCourseName = "";

    /**
     * Photo bytes shown in the image cell and sent with the save call. They stay null until a
     * photo is loaded or re-read from a saved path.
     */
    private byte[] mHeadImgByte;

    /**
     * No "studentId" extra is put, so onInitParams falls back to "" and the form opens in add
     * mode.
     */
    public static void showAddForm(Activity act, String courseId, String courseName) {
        Intent intent = new Intent();
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.setClass(act, StudentFormActivity.class);
        act.startActivity(intent);
    }

    /**
     * Edit mode. Course id and name still travel along for the course chooser and the
     * empty-courses fallback.
     */
    public static void showModifyForm(Activity act, String courseId, String courseName, String studentId) {
        Intent intent = new Intent();
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("studentId", studentId);
        intent.setClass(act, StudentFormActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
        // Missing extras become "", so the later TextUtils.isEmpty checks can pick the mode
        // without null checks.
        mCourseId = params.getString("courseId", "");
        mCourseName = params.getString("courseName", "");
        mStudentId = params.getString("studentId", "");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.student_form_activity);
        mPhotoPicker.setMaxSize(2048, 2048);
        mPhotoPicker.setMinImageSize(300, 150);
        // Pairs with mPhotoPicker.onSaveInstanceState so the picker's state survives recreation.
        mPhotoPicker.onRestoreInstanceState(savedInstanceState);
        // Binds the form keys before any values are put into mFormData below.
        initFormSettings();

        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle(TextUtils.isEmpty(mStudentId) ? "添加学生" : "编辑学生信息");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 从其他课程导入学生信息
        final RelativeLayout importFromCourse = (RelativeLayout) findViewById(R.id.import_from_other_course_layout);
        // Importing from another course is offered only when adding a new student.
        if (TextUtils.isEmpty(mStudentId)) {
            importFromCourse.setVisibility(View.VISIBLE);
            importFromCourse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StudentImportCoursesActivity.showImportCourses(StudentFormActivity.this, mCourseId, mCourseName);
                }
            });
        } else {
            importFromCourse.setVisibility(View.GONE);
        }

        // 提交按钮
        final LinearLayout submitLayout = (LinearLayout) findViewById(R.id.submit_layout);
        // Hidden until form data exists. Each branch below makes it visible; in edit mode that
        // happens only after a successful fetch.
        submitLayout.setVisibility(View.GONE);
        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No save request is sent while any form value is flagged as an error.
                if (!mFormData.hasErrorValue()) {
                    new SaveChildrenInfoTask().execute();
                }
            }
        });

        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellSelector(new FormCellSelector());
        // A transparent ColorDrawable, so tapped rows show no selector highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnItemClickListener(this);
        // Three sources of data: a recreated activity, a new student, or an existing student
        // loaded from the server.
        if (savedInstanceState != null) {
            mFormData.onRestoreInstanceState(savedInstanceState);
            // Reads back the list that onSaveInstanceState stored under "selectedCourses".
            mSelectedCourses.clear().append(savedInstanceState.<DataItemArray>getParcelable("selectedCourses"));
            // The photo bytes are not put in the bundle, so they are re-read from the path kept
            // under the "image" form value.
            mHeadImgByte = BitmapUtil.getBitmapBytesForPath(mFormData.getFormValue("image"), -1, -1, 2*1024*1024, -1);
            // courseIds is derived data and is rebuilt from the restored course list rather than
            // trusted as saved.
            mFormData.setString("courseIds", buildSelectedCoursesString("id"));
            mListView.setupData(buildFormViewData());
            submitLayout.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(mStudentId)) {
            // 添加孩子
            DataItem item = new DataItem();
            // In add mode the current course is preselected, and courseIds follows it.
            item.setString("id", mCourseId);
            item.setString("title", mCourseName);
            mSelectedCourses.add(item);
            mFormData.syncString("courseIds", buildSelectedCoursesString("id"));
            mListView.setupData(buildFormViewData());
            submitLayout.setVisibility(View.VISIBLE);
        } else {
            // 编辑孩子
            mListView.setDataLoader(new DataLoader() {
                @Override
                public DataResult fetchData(DataAdapter dataAdapter, int pageAt, int pageSize) {
                    DataResult result = ApiProvider.getChildrenInfo(mStudentId, mCourseId);
                    if (!result.hasError) {
                        // View.postDelayed runs the visibility change on the UI thread, 100 ms
                        // later.
                        submitLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                submitLayout.setVisibility(View.VISIBLE);
                            }
                        }, 100);
                        // Loads the server's detail record as the form's source values.
                        mFormData.initSourceData(result.detailinfo);
                        mSelectedCourses.clear().append(result.detailinfo.getDataItemArray("courses"));
                        // If the server returns no courses, the current course is added when both
                        // its id and name are non-empty. Example: courses [] with courseId "12"
                        // and name "Piano" gives courseIds "12".
                        if (mSelectedCourses.size() < 1 && !TextUtils.isEmpty(mCourseId) && !TextUtils.isEmpty(mCourseName) && mSelectedCourses.firstItemMatches("id", mCourseId) == null) {
                            DataItem item = new DataItem();
                            item.setString("id", mCourseId);
                            item.setString("title", mCourseName);
                            mSelectedCourses.add(item);
                        }
                        mFormData.setString("courseIds", buildSelectedCoursesString("id"));
                        // On success the loader hands back the built form cells instead of the
                        // server result. On error the error result is returned unchanged.
                        result = buildFormViewData();
                    }
                    return result;
                }
            }, true);
        }
    }

    /**
     * realName, birthdayStr, sex and courseIds are bound with a tip string resource; community,
     * address and remark with 0. "image" is bound together with "headImgUrl".
     */
    private void initFormSettings() {
        mFormData.bindSaveKey("realName", R.string.student_form_tips_not_null_name);
        mFormData.bindSaveKey("birthdayStr", R.string.student_form_tips_not_null_birthday);
        mFormData.bindSaveKey("sex", R.string.student_form_tips_not_null_sex);
        mFormData.bindSaveKey("image", "headImgUrl", 0);
        mFormData.bindSaveKey("courseIds", R.string.student_form_tips_not_null_courses);
        mFormData.bindSaveKey("community", 0);
        mFormData.bindSaveKey("address", 0);
        mFormData.bindSaveKey("remark", 0);
    }

    /**
     * Joins the given key's values across selected courses with commas, skipping null items and
     * empty values. Example: ids "3", "" and "7" give "3,7"; an empty list gives "". It is called
     * with "id" for courseIds and "title" for display.
     */
    private String buildSelectedCoursesString(String key) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mSelectedCourses.size(); i++) {
            DataItem item = mSelectedCourses.getItem(i);
            if (item != null) {
                String val = item.getString(key);
                if (!TextUtils.isEmpty(val)) {
                    if (sb.length() > 0) sb.append(",");
                    sb.append(val);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Rebuilds all eight cells from current state after every change, so the list always mirrors
     * mFormData, mSelectedCourses and mHeadImgByte. onItemClick tells cells apart by comparing
     * ID() with these title resources.
     */
    private DataResult buildFormViewData() {
        DataResult result = new DataResult();
        FormItemUtil.with(mFormData).formKey("realName").hint(R.string.basic_info_form_hint_input).title(R.string.student_form_title_name).value(mFormData.getFormValue("realName")).top10Dp(true).cellStyle(1).into(result);
        FormItemUtil.with(mFormData).formKey("birthdayStr").hint(R.string.basic_info_form_hint_choose).title(R.string.student_form_title_birthday).value(mFormData.getFormValue("birthdayStr")).hasArrow(true).cellStyle(4).into(result);
        FormItemUtil.with(mFormData).formKey("sex").title(R.string.student_form_title_sex).value(mFormData.getFormValue("sex")).cellStyle(2).into(result);
        FormItemUtil.with(mFormData).formKey("image").title(R.string.student_form_title_photo).value(mFormData.getFormValue("image")).cellStyle(3).imageBytes(mHeadImgByte).into(result);
        // The courses cell shows the joined titles, while the posted "courseIds" value holds the
        // joined ids.
        FormItemUtil.with(mFormData).formKey("courseIds").hint(R.string.basic_info_form_hint_choose).title(R.string.student_form_title_courses).value(buildSelectedCoursesString("title")).hasArrow(true).cellStyle(4).into(result);
        FormItemUtil.with(mFormData).formKey("community").hint(R.string.basic_info_form_hint_input).title(R.string.student_form_title_community).value(mFormData.getFormValue("community")).cellStyle(4).into(result);
        FormItemUtil.with(mFormData).formKey("address").hint(R.string.basic_info_form_hint_input).title(R.string.student_form_title_address).value(mFormData.getFormValue("address")).cellStyle(4).into(result);
        FormItemUtil.with(mFormData).formKey("remark").hint(R.string.basic_info_form_hint_input).title(R.string.student_form_title_remark).value(mFormData.getFormValue("remark")).cellStyle(7).into(result);
        return result;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mFormData.onSaveInstanceState(outState);
        mPhotoPicker.onSaveInstanceState(outState);
        // The head photo bytes are not stored here; setupViews re-reads them from the saved image
        // path.
        outState.putParcelable("selectedCourses", mSelectedCourses);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped cell's ID is matched against the title string resources used in
        // buildFormViewData.
        int formCellType = FormItemUtil.with(mListView.getDataItem(position)).ID();
        if (formCellType == R.string.student_form_title_photo) {
            mPhotoPicker.showPickerChoice();
        } else if (formCellType == R.string.student_form_title_birthday) {
            DatePickerDialog dlg = DatePickerDialog.buildDatePicker(this, "选择出生日期", new DatePickerDialog.OnCustomDialogListener() {
                @Override
                public void back(String date) {
                    mFormData.setString("birthdayStr", date);
                    // The list is rebuilt so the birthday cell shows the picked date.
                    mListView.setupData(buildFormViewData());
                }
            });
            dlg.showStrDate(mFormData.getFormValue("birthdayStr"));
            // Dates after today cannot be picked.
            dlg.setMaxDateIsToday();
        } else if (formCellType == R.string.student_form_title_courses) {
            StudentChooseCoursesActivity.showChooseCourses(this, mCourseId, mCourseName, mSelectedCourses);
        } else if (formCellType == R.string.student_form_title_community) {
            // Check type 1 marks a community lookup and 4 an address lookup; onActivityResult uses
            // the same numbers.
            CheckAssociateDictActivity.showDict(this, 1, BDLocationManager.getLastLocation(), mFormData.getFormValue("community"));
        } else if (formCellType == R.string.student_form_title_address) {
            CheckAssociateDictActivity.showDict(this, 4, BDLocationManager.getLastLocation(), mFormData.getFormValue("address"));
        } else if (formCellType == R.string.student_form_title_remark) {
            // The remark editor starts with the current text, rejects empty input and caps it at
            // 200 characters.
            MultiContentInputActivity.with(this).setFirstContent(mFormData.getFormValue("remark")).setAllowEmpty(false).setMaxCnWordsNum(200).setTitle("输入备注信息").setHintText("请输入备注信息，限200字以内").show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches are chosen by resultCode. Only the photo branch also asks the picker to match
        // requestCode.
        if (resultCode == StudentImportActivity.RESULT_CODE) {
            // 选择导入某一个学生
            if (data != null && data.getExtras() != null) {
                // This result is only returned after the server import succeeded, so nothing is
                // saved from this form. The list is marked for refresh and the form closes.
                CoursePersonnelListActivity.setRefreshPage();
                finish();
            }
        } else if (resultCode == CheckAssociateDictActivity.CHECK_ASSOCIATE_DICT_RESULT) {
            // 选择小区/地址
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                int checkType = bundle.getInt("checkType");
                DataItem detailItem = bundle.getParcelable("selectedDetail");
                // The checkType sent in onItemClick decides which form value receives the chosen
                // "value".
                if (checkType == 1) {
                    mFormData.setString("community", detailItem.getString("value"));
                    mListView.setupData(buildFormViewData());
                } else if (checkType == 4) {
                    mFormData.setString("address", detailItem.getString("value"));
                    mListView.setupData(buildFormViewData());
                }
            }
        } else if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
            // 选择图片完成
            final String picturePath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if (picturePath != null) {
                // Reads the picked image's bytes in the task's background step; the result is
                // applied in onTaskFinished.
                new ProgressTipsTask() {
                    private byte[] mBytes;
                    @Override
                    protected DataResult doInBackground(String... params) {
                        // Reads the bytes off the UI thread. If loading fails, the current photo's
                        // bytes and image path are both kept.
                        mBytes = BitmapUtil.getBitmapBytesForPath(picturePath, -1, -1, 2*1024*1024, -1);
                        return null;
                    }
                    @Override
                    protected void onTaskFinished(DataResult result) {
                        if (mBytes != null) {
                            mHeadImgByte = mBytes;
                            // The path is stored as well so that setupViews can re-read the bytes
                            // after recreation.
                            mFormData.setString("image", picturePath);
                            mListView.setupData(buildFormViewData());
                        }
                    }
                }.execute();
            }
        } else if (resultCode == MultiContentInputActivity.MULTI_CONTENT_INPUT_RESULT_CODE) {
            // 输入备注
            if (data != null && data.getExtras() != null) {
                String content = data.getExtras().getString("content");
                // The returned "content" replaces the remark value.
                mFormData.setString("remark", content);
                mListView.setupData(buildFormViewData());
            }
        } else if (resultCode == StudentChooseCoursesActivity.RESULT_CODE) {
            // 选择课程
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                // Replaces the whole selection with the chooser's result; courseIds is then
                // recomputed from it.
                mSelectedCourses.clear().append((DataItemArray) bundle.getParcelable("selectedCourses"));
                mFormData.setString("courseIds", buildSelectedCoursesString("id"));
                mListView.setupData(buildFormViewData());
            }
        }
    }

    /**
     * 保存孩子信息
     */
    private class SaveChildrenInfoTask extends ProgressTipsTask {
        @Override
        protected DataResult doInBackground(String... params) {
            DataItem item = mFormData.getPostItem().makeCopy();
            // The "id" field is mStudentId, which is empty when adding. The same emptiness test
            // picks between the create call and the save call.
            item.setString("id", mStudentId);
            return TextUtils.isEmpty(mStudentId) ? ApiProvider.createChildrenInfo(item, mHeadImgByte) : ApiProvider.saveChildrenInfo(item, mHeadImgByte);
        }
        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown either way. Only success refreshes the personnel list
            // and detail pages and closes the form.
            Tips.showTips(result.message);
            if (!result.hasError) {
                CoursePersonnelListActivity.setRefreshPage();
                CoursePersonnelDetailActivity.setPageRefresh();
                StudentFormActivity.this.finish();
            }
        }
    }
}
