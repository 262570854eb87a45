/*
 * Asks for a name for a copy of an existing course and submits it through ApiRecruit.copyCourse.
 * The launcher passes the source course id. The title bar's right button validates the trimmed
 * name and starts a CopyCourse task. On success the screen returns COPY_COURSE_ACTIVITY_RESULT and
 * closes.
 */
package com.zalvoria.app_teacher.pages.organ.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiRecruit;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class CopyCourseActivity extends KwbBaseActivity {

    /**
     * Result code taken from the class object's hash; CourseControlPanelActivity checks for it to
     * close itself and flag the course home page for refresh.
     */
    public static final int COPY_COURSE_ACTIVITY_RESULT = CopyCourseActivity.class.hashCode();

    private String mCourseId;

    private EditText mCopyName;

    public static void showCopyCourseActivity(Activity activity, String courseId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("courseid", courseId);
        intent.putExtras(bundle);
        intent.setClass(activity, CopyCourseActivity.class);

        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {

        mCourseId = bundle.getString("courseid");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.course_manage_copy_course_activity);

        TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        topView.setTitle("复制课程");
        topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToParentActivity();
            }
        });
        topView.setRightButtonText("提交");

        mCopyName = (EditText) findViewById(R.id.course_copy_name);

        topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mCopyName.getText().toString().trim();
                // Whitespace-only input trims to empty and is rejected with a tip, so no request
                // is sent.
                if(TextUtils.isEmpty(name)) {
                    Tips.showTips("课程名称不能为空");
                    return;
                } else {
                    new CopyCourse(mCourseId, name).execute();
                }
            }
        });
    }

    /**
     * Copies the course in the background using the id and name captured at construction;
     * execute() passes no params, and doInBackground does not read them.
     */
    private class CopyCourse extends ProgressTipsTask {

        private String mId;
        private String mTitle;

        public CopyCourse(String courseId, String courseTitle) {
            mId = courseId;
            mTitle = courseTitle;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiRecruit.copyCourse(mId, mTitle);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server's message is shown on success and failure alike; only success sets the
            // result and closes, so after a failed copy the user stays on the form and can retry.
            Tips.showTips(result.message);
            if(!result.hasError) {
                setResult(COPY_COURSE_ACTIVITY_RESULT);
                finish();
            }
        }

    }
}
