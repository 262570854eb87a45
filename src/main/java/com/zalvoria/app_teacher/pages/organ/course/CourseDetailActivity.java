/*
 * Shows the details of one course inside a single CourseDetailView. A caller starts it with
 * showDetailActivity, which packs the course id and name into the intent extras, and onInitParams
 * reads them back into fields. setupViews then inflates the layout and hands both values to the
 * view. The activity closes itself only when the view reports a done event with the finish flag
 * set, and it passes each resume on to the view.
 */
package com.zalvoria.app_teacher.pages.organ.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.course.CourseDetailView;

public class CourseDetailActivity extends KwbBaseActivity {

    // 课程id
    private String mCourseId;
    private String mCourseName;
    private CourseDetailView mCourseDetailView;

    public static void showDetailActivity(Activity activity, String courseId,
                                          String courseName) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The keys "courseid" and "courseName" must match the ones read in onInitParams; if they
        // differ, getString there returns null and the view gets no id or name.
        bundle.putString("courseid", courseId);
        bundle.putString("courseName", courseName);
        intent.putExtras(bundle);
        intent.setClass(activity, CourseDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
        mCourseId = params.getString("courseid");
        mCourseName = params.getString("courseName");
    }

    @Override
    protected void setupViews(Bundle params) {
        // This uses mCourseId and mCourseName as onInitParams set them, so the view receives null
        // for any extra that was missing.
        setContentView(R.layout.course_detail_activity);

        mCourseDetailView = (CourseDetailView) findViewById(R.id.course_detail_view);
        mCourseDetailView.showCourseDetailView(mCourseId, mCourseName, false);
        mCourseDetailView
                .setOnClickPraiseDoneListener(new CourseDetailView.OnClickDoneListener() {
                    @Override
                    public void Done(boolean isPraise, boolean isBuy,
                                     boolean isComment, boolean isFinish,
                                     boolean isClickToOtherCourse, String id,
                                     String courseName) {
                        // Of all the flags and values the view reports, only isFinish is acted on;
                        // praise, buy, comment and switching to another course are ignored here.
                        if (isFinish) {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This dereferences the field assigned in setupViews, so setupViews must have run before
        // the first resume.
        mCourseDetailView.onResume();
    }
}
