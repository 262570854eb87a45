/*
 * Lists the students of a source course and, after a yes/no confirmation, adds the tapped student
 * to a target course on the server. showImport starts it for a result, and the list loads through
 * getChildrenList for the source course. StudentImportDataCell shows each row's realName. A tap
 * opens a popup whose OK runs ImportChildrenTask. On success the task returns RESULT_CODE with the
 * student id and closes; callers test resultCode, not requestCode.
 */
package com.zalvoria.app_teacher.pages.organ.course.personnel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiProvider;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.form.DialogPopupWindow;
import com.zalvoria.libsv2.form.cells.ListBasicCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

/**
 * 从课程选择学生
 */
public class StudentImportActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The Class object's hash code, fixed for the life of the process. StudentFormActivity
     * compares resultCode against it.
     */
    public static final int RESULT_CODE = StudentImportActivity.class.hashCode();

    private String mFromCourseId = "";
    private String mFromCourseName = "";
    private String mToCourseId = "";
    private String mToCourseName = "";
    private DataListView mListView;

    public static void showImport(Activity act, String fromCourseId, String fromCourseName, String toCourseId, String toCourseName) {
        Intent intent = new Intent();
        intent.putExtra("fromCourseId", fromCourseId);
        intent.putExtra("fromCourseName", fromCourseName);
        intent.putExtra("toCourseId", toCourseId);
        intent.putExtra("toCourseName", toCourseName);
        intent.setClass(act, StudentImportActivity.class);
        // Request code 0 is not used to recognise the result; RESULT_CODE identifies it.
        act.startActivityForResult(intent, 0);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mFromCourseId = bundle.getString("fromCourseId", "");
        mFromCourseName = bundle.getString("fromCourseName", "");
        mToCourseId = bundle.getString("toCourseId", "");
        mToCourseName = bundle.getString("toCourseName", "");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.student_import_activity);

        TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        topView.setTitle("从课程选择学生");
        topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                StudentImportActivity.this.backToParentActivity();
            }
        });

        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellClass(StudentImportDataCell.class);
        mListView.setOnItemClickListener(this);
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter dataAdapter, int pageAt, int pageSize) {
                // pageAt and pageSize are ignored, so the whole student list of the source course
                // comes from one call.
                return ApiProvider.getChildrenList(mFromCourseId);
            }
        }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Blocks the list for a short time before the popup is built, so a quick second tap does
        // not stack popups.
        ButtonBlockUtil.block300ms(mListView);
        DataItem item = mListView.getDataItem(position);
        final String studentId = item.getString("id");
        final String studentName = item.getString("realName");
        DialogPopupWindow popup = new DialogPopupWindow();
        popup.title("提示");
        // The message names the student and both courses, using the names passed to showImport.
        popup.message("要把学生 [" + studentName + "] 从“" + mFromCourseName + "”添加到“" + mToCourseName + "”？");
        popup.ok("是");
        popup.cancel("否");
        popup.onOK(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the import only after "是" is confirmed; the student id is captured when the
                // popup is built.
                new ImportChildrenTask(studentId).execute();
            }
        });
        popup.cancelButton().setTextColor(ViewUtil.buildPressedListColor("#000000", "#797979"));
        popup.okButton().setTextColor(ViewUtil.buildPressedListColor("#e5e5e5", "#ff0000"));
        popup.showInView(getWindow().getDecorView());
    }

    /**
     * Row cell for the student list: bindView looks up the title text view once, and bindData sets
     * it to the row item's realName.
     */
    private class StudentImportDataCell extends ListBasicCell {
        private TextView mTextView;
        @Override public int getCellViewLayoutID() {
            return R.layout.student_import_list_item;
        }
        @Override
        public void bindView() {
            super.bindView();
            mTextView = (TextView) findViewById(R.id.item_title);
        }
        @Override
        public void bindData() {
            super.bindData();
            mTextView.setText(mDetail.getString("realName"));
        }
    }

    /**
     * 导入孩子
     */
    private class ImportChildrenTask extends ProgressTipsTask {
        private String mStudentId;
        public ImportChildrenTask(String studentId) {
            mStudentId = studentId;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            // The student joins mToCourseId; the source course id is not sent.
            return ApiProvider.importChildren(mToCourseId, mStudentId);
        }
        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is always shown. Only success sets RESULT_CODE with "studentId"
            // and closes this screen.
            Tips.showTips(result.message);
            if (!result.hasError) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("studentId", mStudentId);
                data.putExtras(bundle);
                StudentImportActivity.this.setResult(RESULT_CODE, data);
                StudentImportActivity.this.finish();
            }
        }
    }
}
