/*
 * Scans a child's leave-school QR code with the camera screen inherited from CaptureActivity and
 * passes the decoded text straight to ClassOverActivity. The activity registers itself with
 * AppActivities when created and resumed, and unregisters when destroyed. MobclickAgent session
 * calls are paired in onResume and onPause.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.Result;
import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.xzing.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 核心功能:幼儿离园扫描签到
 */
public class ChildSignOutActivity extends CaptureActivity {


    /** 跳转至幼儿离园扫描签到页面的方法 ---------------------------------------------------- */
    public static void showActivity(Activity curActivity){
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing scanner instance in the task come to the
        // front, clearing activities above it, instead of a second scanner being stacked.
        Intent intent = new Intent();
        intent.setClass(curActivity, ChildSignOutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        curActivity.startActivity(intent);

    }


    /**  页面初始化方法:设置标题和扫描提示 */
    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fills an empty current-activity slot at creation; onResume later sets it
        // unconditionally.
        if(AppActivities.getCurrentActivity()==null){
            AppActivities.setCurrentActivity(this);
        }
        AppActivities.pushActivity(this);
        mTitleView.setTitle(R.string.activity_levae_school);
        mStatusView.setText(R.string.morn_check_camera_leave_school_tip);
        mStatusView.setVisibility(View.VISIBLE);
        // Stretches the status tip to the full screen width in pixels.
        ViewUtil.width(mStatusView).setWidth(DeviceUtil.getScreenPixelsWidth());
    }


    /** 扫描成功后跳转至放学详情页面 */
    @Override
    protected void onScanSuccess(Result rawResult){
        // The decoded text is passed on unchanged as the "qrCode" extra, and the scanner stays in
        // the back stack.
        ClassOverActivity.showClassOverActivity(this, rawResult.getText());
    }

    /** 返回按钮执行方法 -----------------------------------------------------------------------------
     + 重写父类方法:onBackAction() */
    @Override
    protected void onBackAction(){
         finish();
    }

    /** 页面生命周期的事件处理方法 --------------------------------------------------------------------
     + 包含:onResume() | onPause() | onStop() | onDestory() */
    @Override
    protected void onResume() {
        // This runs on every resume and happens before super.onResume.
        AppActivities.setCurrentActivity(this);
        AppActivities.pushActivity(this);

        super.onResume();

        // Starts the analytics session that onPause closes with MobclickAgent.onPause.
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
        // Unregisters before the superclass tears the activity down.
        AppActivities.removeActivity(this);
        super.onDestroy();
    }
}
