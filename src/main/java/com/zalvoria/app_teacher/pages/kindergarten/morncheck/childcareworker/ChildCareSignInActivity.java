/*
 * Scanner screen for the morning check. It builds on a QR capture activity, turning on its
 * today-check and detail controls and a camera hint that spans the screen width. It registers
 * itself with AppActivities on create and again on every resume, and removes itself on destroy.
 * Tab 1 opens today's check list and tab 2 opens the statistics; other tabs do nothing. Each
 * scan's decoded text goes to GetSignInByQRInfoTask, and the reply picks the next screen: the dose
 * detail when it reports medicine, otherwise the morning-check screen.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.Result;
import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.MorningStatisticsActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.TodayMorningCheckActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.util.GetSignInByQRInfoTask;
import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.xzing.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

public class ChildCareSignInActivity extends CaptureActivity {
    public static void showActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChildCareSignInActivity.class);
        // With CLEAR_TOP, if this screen is already in the task, the activities above it are
        // closed instead of another copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTodayCheck.setVisibility(View.VISIBLE);
        mViewDetailLayout.setVisibility(View.VISIBLE);

        // The current activity is set here only when none is set yet. onResume sets it every time,
        // so after onCreate this screen is pushed twice in a row.
        if (AppActivities.getCurrentActivity() == null) {
            AppActivities.setCurrentActivity(this);
        }
        AppActivities.pushActivity(this);


        mTitleView.setTitle(R.string.activity_morn_check);
        mStatusView.setText(R.string.morn_check_camera_tip);
        mStatusView.setVisibility(View.VISIBLE);
        ViewUtil.width(mStatusView).setWidth(DeviceUtil.getScreenPixelsWidth());

        setOnTabListener(new OnTabClickListener() {
            @Override
            public void onTabClick(int index, View view) {
                if(index == 1) {
                    TodayMorningCheckActivity.showCheck(ChildCareSignInActivity.this);
                } else if(index == 2) {
                    MorningStatisticsActivity.show(ChildCareSignInActivity.this);
                }
            }
        });
    }

    @Override
    protected void onScanSuccess(Result rawResult) {
        // The task receives the raw decoded text as it is, with no check on its format.
        new GetSignInByQRInfoTask(rawResult.getText(), new TaskCallBack() {
            @Override
            public void onTaskFinished(DataResult result) {
                if (!result.hasError) {
                    // On success the reply must carry a detailinfo item. A missing hasMedicine
                    // flag is read as false and leads to the morning-check screen.
                    boolean hasMedicine = result.detailinfo.getBool("hasMedicine");
                    if (hasMedicine) {
                        // Passing isBrowse false with no medicine result makes the dose screen
                        // show its action bar and load the medicine list from the server.
                        LifeTeacherCheckDoseDetailActivity.showActivity(ChildCareSignInActivity.this, result, false, null);
                    } else {
                        LifeTeacherMornCheckActivity.showActivity(ChildCareSignInActivity.this, result);
                    }
                } else {
                    // An error reply is forwarded unchanged, so the morning-check screen receives
                    // the failed result rather than this screen showing it.
                    LifeTeacherMornCheckActivity.showActivity(ChildCareSignInActivity.this, result);
                }
            }
        }).execute();
    }

    @Override
    protected void onBackAction() {
        finish();
    }

    @Override
    protected void onResume() {
        AppActivities.setCurrentActivity(this);
        AppActivities.pushActivity(this);
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The activity is taken off the AppActivities stack before the base class tears it down.
        AppActivities.removeActivity(this);
        super.onDestroy();
    }
}
