/*
 * Shows the last step of the course form: a read-only preview of the saved course, loaded by
 * course id. Its action button publishes a new course, or just leaves when an existing course is
 * being edited. Prev goes back to step two. When the page closes, the course home page is flagged
 * to refresh.
 */
package com.zalvoria.app_teacher.pages.organ.course.courseform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiRecruit;
import com.zalvoria.app_teacher.pages.organ.course.CourseHomeFragment;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.page.course.CourseDetailView;
import com.zalvoria.libsv2.widget.TopGuideView;

public class CourseFormStep3View extends LinearLayout implements
        View.OnClickListener {

    private CourseFormActivity mActivity;
    private TopGuideView mTopView;
    private Button mButtonPrev;
    private Button mButtonSubmit;
    private CourseDetailView mCourseDetailView;

    /**
     * True until the first activeData call. The first call loads the preview fully and sets the
     * button label; later calls only refresh by id, so changes saved in step two appear.
     */
    private boolean mIsFirstAccess = true;

    public CourseFormStep3View(Context context) {
        super(context);
        initView(context);
    }

    public CourseFormStep3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CourseFormStep3View(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The context must be a CourseFormActivity, or construction throws ClassCastException.
        mActivity = (CourseFormActivity) context;
        View layout = LayoutInflater.from(context).inflate(
                R.layout.course_form_step3_view, this, true);
        mTopView = (TopGuideView) layout.findViewById(R.id.top_guide_view);
        mTopView.setStepText("基本信息", "时间、地点、价格", "预览、发布");
        mTopView.activeStep3();
        mButtonPrev = (Button) layout.findViewById(R.id.button_prev);
        mButtonPrev.setOnClickListener(this);
        mButtonSubmit = (Button) layout.findViewById(R.id.button_submit);
        mButtonSubmit.setOnClickListener(this);
        // Course detail view
        mCourseDetailView = (CourseDetailView) this.findViewById(R.id.course_detail_view);
    }

    /**
     * Nothing is edited on this page, so going back is always allowed.
     */
    public boolean allowBackToParentActivity() {
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void onSaveInstanceState(@NonNull Bundle outState) {
    }

    protected void activeData(Bundle savedInstanceState) {
        if (mCourseDetailView != null) {
            if (mIsFirstAccess) {
                mIsFirstAccess = false;
                mCourseDetailView.showCourseDetailView(mActivity.getCourseId(), null, true);
                if (mActivity.getIsAddForm()) {
                    // The label says publish for a new course and save for an edit. onClick checks
                    // getIsAddForm again, so the label alone does not decide the action.
                    mButtonSubmit.setText("发布");
                } else {
                    mButtonSubmit.setText("保存");
                }
            } else {
                mCourseDetailView.setRefresh(mActivity.getCourseId());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.button_prev) {
            mActivity.activeStep2();
        } else if (viewId == R.id.button_submit) {
            if (mActivity.getIsAddForm()) {
                new DeliverCourse().execute();
            } else {
                // When editing, step two has already saved the course, so this just leaves and
                // marks the course home page for refresh.
                mActivity.backToParentActivity();
                CourseHomeFragment.setRefreshPage();
            }
        }
    }

    private class DeliverCourse extends ProgressTipsTask {

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiRecruit.deliverCourse(mActivity.getCourseId());
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The tip is shown for any result. On failure the page stays open so the teacher can
            // try publishing again.
            Tips.showTips(result.message);
            if (!result.hasError) {
                mActivity.backToParentActivity();
                CourseHomeFragment.setRefreshPage();
            }
        }

    }
}
