/*
 * Runs a three-step course form that either adds a new course or edits one given by id. The course
 * is loaded in the background into mCourseData, which is exposed through getCourseData, and then
 * step 1 fades in. mCurrentStep records which step is shown, with 0 meaning none yet. Back presses
 * and activity results are routed to the shown step, and a step change fades the old step out
 * before fading the new one in. On recreation, the step number, the course data and each step's
 * own state are saved to the instance bundle and restored from it instead of reloading.
 */
package com.zalvoria.app_teacher.pages.organ.course.courseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiRecruit;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.widget.LoadingTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class CourseFormActivity extends KwbBaseActivity {
    /**
     * Opens the form for a new course; the empty course id makes setupViews treat it as an add
     * form.
     */
    public static void showAddForm(Activity fromActivity) {
        Intent intent = new Intent();
        intent.putExtra("courseId", "");
        intent.setClass(fromActivity, CourseFormActivity.class);
        fromActivity.startActivity(intent);
    }

    /**
     * Opens the form to edit the course with the given id.
     */
    public static void showModifyForm(Activity fromActivity, String courseId) {
        Intent intent = new Intent();
        intent.putExtra("courseId", courseId);
        intent.setClass(fromActivity, CourseFormActivity.class);
        fromActivity.startActivity(intent);
    }

    /**
     * Course fields, either loaded from the server or restored from saved state. The field is
     * final, so it is cleared and refilled rather than replaced.
     */
    private final DataItem mCourseData = new DataItem();
    private Bundle mSavedInstanceState;//用于在重映射（如旋转屏幕）时恢复控件状态
    private LoadingTextView mLoadingView;
    private CourseFormStep1View mStep1;
    private CourseFormStep2View mStep2;
    private CourseFormStep3View mStep3;
    /**
     * True when no course id was passed; this chooses between the add and edit titles.
     */
    private boolean mIsAddForm;
    private String mCourseId = "";
    /**
     * The step now shown, from 1 to 3, or 0 while loading or after a failed load. Back handling,
     * result forwarding, state saving and activeStep all branch on it.
     */
    private int mCurrentStep = 0;

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        // A missing id defaults to empty, which marks an add form.
        mCourseId = bundle.getString("courseId", "");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        if (null != savedInstanceState && savedInstanceState.getInt("currentStep", 0) != 0) {
            // Course data is restored from the saved state, so no reload is needed after
            // recreation such as rotation. With no step shown yet (step 0: still loading or
            // failed) nothing was loaded to restore, so the course is loaded again.
            mCourseData.clear().append((DataItem) savedInstanceState.getParcelable("courseData"));
            // The bundle is kept past this call because each step reads its own saved state from
            // it in activeData when that step is shown.
            mSavedInstanceState = (Bundle) savedInstanceState.clone();
        } else {
            // Null tells activeStep and the step views that there is no saved state to restore.
            mSavedInstanceState = null;
        }

        setContentView(R.layout.course_form_activity);

        mIsAddForm = TextUtils.isEmpty(mCourseId);


        TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        if (mIsAddForm) {
            topView.setTitle("添加课程");
        } else {
            topView.setTitle("编辑课程");
        }
        topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToParentActivity();
            }
        });

        mStep1 = (CourseFormStep1View) findViewById(R.id.course_form_step1);
        mStep2 = (CourseFormStep2View) findViewById(R.id.course_form_step2);
        mStep3 = (CourseFormStep3View) findViewById(R.id.course_form_step3);
        mStep1.setVisibility(View.GONE);
        mStep2.setVisibility(View.GONE);
        mStep3.setVisibility(View.GONE);

        mLoadingView = (LoadingTextView) findViewById(R.id.loading_textview);
        mLoadingView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoadingData();
            }
        });

        if (null != mSavedInstanceState) {
            // After recreation the saved step is shown again from the saved data.
            activeStep(mSavedInstanceState.getInt("currentStep", 1));
        } else {
            mLoadingView.showLoadingText();
            startLoadingData();
        }
    }

    public DataItem getCourseData() {
        return mCourseData;
    }

    public String getCourseId() {
        // Prefers the id passed in, and otherwise falls back to the "id" in the loaded course
        // data. For example, an extra of "" and a loaded id of "42" gives "42".
        return !TextUtils.isEmpty(mCourseId) ?
                mCourseId : mCourseData.getString("id");
    }

    public Boolean getIsAddForm() {
        return mIsAddForm;
    }

    private void startLoadingData() {
        // Resetting to step 0 and hiding every step means the later activeStep(1) is not skipped
        // as the current step and has no previous view to fade out.
        mCurrentStep = 0;//重置当前步数
        mStep1.setVisibility(View.GONE);
        mStep2.setVisibility(View.GONE);
        mStep3.setVisibility(View.GONE);

        new SilentTask() {
            @Override
            protected DataResult doInBackground(String... params) {
                // For an add form the id is sent as null rather than empty.
                return ApiRecruit.getCourseInfo(
                        TextUtils.isEmpty(mCourseId) ? null : mCourseId);
            }

            @Override
            protected void onTaskFinished(DataResult result) {
                //UI更新必须在这里执行，这个方法在UI线程中运行。doInBackground()在另一个线程中运行
                // A screen destroyed meanwhile (e.g. recreated by rotation) loads again itself.
                if (isDestroyed()) {
                    return;
                }
                if (result.hasError) {
                    mLoadingView.showErrorText(result.message);
                } else {
                    // On success the returned details are appended to mCourseData and step 1 is
                    // shown. On error the message is shown, and tapping it reloads.
                    mCourseData.append(result.detailinfo);
                    activeStep(1);
                }
            }
        }.execute();
    }

    @Override
    protected void backToParentActivity() {
        // With no step shown (step 0), back always finishes; otherwise the shown step can refuse.
        boolean allowFinish = true;
        if (mCurrentStep == 1) {
            allowFinish = mStep1.allowBackToParentActivity();
        } else if (mCurrentStep == 2) {
            allowFinish = mStep2.allowBackToParentActivity();
        } else if (mCurrentStep == 3) {
            allowFinish = mStep3.allowBackToParentActivity();
        }
        if (allowFinish) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The step and course data are saved so that setupViews can skip the reload, and each step
        // view also writes its own state into the same bundle.
        outState.putInt("currentStep", mCurrentStep);
        outState.putParcelable("courseData", mCourseData);
        mStep1.onSaveInstanceState(outState);
        mStep2.onSaveInstanceState(outState);
        mStep3.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the step now shown; at step 0 nothing past the base call
        // handles them.
        if (mCurrentStep == 1) {
            mStep1.onActivityResult(requestCode, resultCode, data);
        } else if (mCurrentStep == 2) {
            mStep2.onActivityResult(requestCode, resultCode, data);
        } else if (mCurrentStep == 3) {
            mStep3.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void activeStep(int step) {
        // No step can be shown without a course id from either the launch intent or the loaded
        // data. In that case the error text appears, and tapping it reloads.
        if (TextUtils.isEmpty(mCourseId) && TextUtils.isEmpty(mCourseData.getString("id"))) {
            mLoadingView.showErrorText("服务器小弟开小差了，点击重试！");
            return;
        }
        // Out-of-range steps fall back to step 1.
        if (!(step >= 1 && step <= 3)) {
            step = 1;
        }
        // Activating the step already shown does nothing, so its activeData is not called again.
        if (mCurrentStep == step) {
            return;
        }

        View lastVisibileView = null;
        if (1 == mCurrentStep) {
            lastVisibileView = mStep1;
        } else if (2 == mCurrentStep) {
            lastVisibileView = mStep2;
        } else if (3 == mCurrentStep) {
            lastVisibileView = mStep3;
        }

        // The new step is made transparent and visible before it fades in. Its activeData gets the
        // saved bundle after recreation, or null on a fresh load.
        mCurrentStep = step;
        View visibileView = null;
        if (1 == mCurrentStep) {
            mStep1.setAlpha(0.0f);
            mStep1.activeData(mSavedInstanceState);
            mStep1.setVisibility(View.VISIBLE);
            visibileView = mStep1;
        } else if (2 == mCurrentStep) {
            mStep2.setAlpha(0.0f);
            mStep2.activeData(mSavedInstanceState);
            mStep2.setVisibility(View.VISIBLE);
            visibileView = mStep2;
        } else if (3 == mCurrentStep) {
            mStep3.setAlpha(0.0f);
            mStep3.activeData(mSavedInstanceState);
            mStep3.setVisibility(View.VISIBLE);
            visibileView = mStep3;
        }

        mLoadingView.hide();
        // When a step is already shown it fades out first; on the first activation the new step
        // just fades in.
        if (null != lastVisibileView) {
            hideAndShowView(lastVisibileView, visibileView);
        } else {
            showView(visibileView);
        }
    }

    /**
     * Fades hideView out over 100 ms, then hides it and fades showView in, so a switch takes about
     * 200 ms. Both views stay disabled meanwhile so neither takes input mid-transition, and
     * running animations on either view are cancelled first so they do not compete with the new
     * ones.
     */
    private void hideAndShowView(final View hideView, final View showView) {
        ViewPropertyAnimator.animate(hideView).cancel();
        ViewPropertyAnimator.animate(showView).cancel();

        hideView.setEnabled(false);
        showView.setEnabled(false);

        ViewPropertyAnimator.animate(hideView).setDuration(100).alpha(0.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideView.setVisibility(View.GONE);
                showView(showView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled fade completes the switch the same way, so the new step still
                // appears.
                hideView.setVisibility(View.GONE);
                showView(showView);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Fades a view to full opacity over 100 ms and keeps it disabled until the fade ends or is
     * cancelled.
     */
    private void showView(final View showView) {
        showView.setEnabled(false);

        ViewPropertyAnimator.animate(showView).cancel();
        ViewPropertyAnimator.animate(showView).setDuration(100).alpha(1.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showView.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                showView.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Public wrappers that let other code switch steps through activeStep and its checks.
     */
    public void activeStep1() {
        activeStep(1);
    }

    public void activeStep2() {
        activeStep(2);
    }

    public void activeStep3() {
        activeStep(3);
    }
}
