/*
 * Lets the user pick another of their courses to import students from. setupViews loads the other
 * courses through a data loader. Tapping one opens StudentImportActivity with the tapped course as
 * source and this screen's course as target. When that screen returns
 * StudentImportActivity.RESULT_CODE, this screen hands the same code and data to its own caller
 * and closes, so the result reaches the screen that started it with request code 0.
 */
package com.zalvoria.app_teacher.pages.organ.course.personnel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiProvider;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv2.form.cells.ListBasicCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * 从其他课程导入: lists the teacher's other courses; a course opens StudentImportActivity from it to
 * this course, and the student it imports is handed back to the caller with
 * StudentImportActivity.RESULT_CODE.
 */
public class StudentImportCoursesActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
    private String mCourseId = "";
    private String mCourseName = "";
    private DataListView mListView;

    public static void showImportCourses(Activity act, String courseId, String courseName) {
        Intent intent = new Intent();
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.setClass(act, StudentImportCoursesActivity.class);
        act.startActivityForResult(intent, 0);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        // The two-argument getString falls back to "", so a missing extra leaves these fields
        // empty rather than null.
        mCourseId = bundle.getString("courseId", "");
        mCourseName = bundle.getString("courseName", "");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.student_import_courses_activity);
        mTopTitleView.setTitle("从其他课程导入");
        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellClass(CourseCell.class);
        mListView.setOnItemClickListener(this);
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                // Every load fetches the whole list: pageAt and pageSize are not passed on. A
                // successful result with no items is given a message text instead of being
                // returned bare.
                DataResult result = ApiProvider.getOtherCourseList(mCourseId);
                if (!result.hasError && result.getItemsCount() == 0) {
                    result.message = "您没有其他课程";
                }
                return result;
            }
        }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the list's data items. The tapped course's id and title become the
        // import source, and mCourseId and mCourseName the target.
        DataItem course = mListView.getDataItem(position);
        StudentImportActivity.showImport(this, course.getString("id"), course.getString("title"), mCourseId, mCourseName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a plain back press, leaves this screen open on the
        // course list.
        if (resultCode == StudentImportActivity.RESULT_CODE) {
            setResult(resultCode, data);
            finish();
        }
    }

    private static class CourseCell extends ListBasicCell {
        @Override
        public int getCellViewLayoutID() {
            return R.layout.student_import_list_item;
        }
    }
}
