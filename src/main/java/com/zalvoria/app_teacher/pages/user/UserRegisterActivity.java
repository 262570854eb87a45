/*
 * Runs the phone-number registration screen: the user enters a phone number, asks for an SMS code,
 * then submits the code for checking. Every click goes through onClick, which dispatches by view
 * id to the send, verify or agreement actions. The trimmed phone number is kept in mPhoneNum,
 * which each action sets before starting a background task that reads it. A successful send starts
 * a 60-second countdown on the send button. A successful verification opens the identity selector
 * with the phone number and closes this screen.
 */
package com.zalvoria.app_teacher.pages.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiHtml;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.ui.CommonTextWatcher;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

public class UserRegisterActivity extends KwbBaseActivity implements View.OnClickListener {

    /**
     * Starts this screen from the given activity; the bundle attached to the intent carries no
     * extras.
     */
    public static void showUserRegisterActivity(Activity fromActivity){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.setClass(fromActivity, UserRegisterActivity.class);
        fromActivity.startActivity(intent);
    }


    private EditText mPhoneEditText = null;
    private EditText mSmsIdentifyEditText = null;
    private Button mNextButton = null;
    private Button mSendSmsButton = null;
    private Runnable mCountDown; // the countdown's next tick, removed at destroy

    /**
     * Set from the phone field by sendSmsCode and nextStepCommit just before their tasks run, so
     * each task uses the number as it was at that click.
     */
    private String mPhoneNum;

    @Override
    protected void onInitParams(@NonNull Bundle args) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // The layout has to be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.user_register_activity);

        TopTitleView titleView = (TopTitleView)findViewById(R.id.top_title_view);
        titleView.setTitle("注册");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserRegisterActivity.this.finish();
            }
        });
        mPhoneEditText = (EditText)findViewById(R.id.register_phone_edittext);
        CommonTextWatcher.bind(mPhoneEditText, R.id.register_phone_edittext_clean);
        mSmsIdentifyEditText = (EditText)findViewById(R.id.register_identify_edittext);
        CommonTextWatcher.bind(mSmsIdentifyEditText, R.id.register_identify_edittext_clean);
        mNextButton = (Button)findViewById(R.id.register_next_button);
        mNextButton.setOnClickListener(this);
        mSendSmsButton = (Button)findViewById(R.id.register_send_sms_code);
        mSendSmsButton.setOnClickListener(this);

        TextView userAgreement = (TextView)findViewById(R.id.click_to_user_agreement);
        userAgreement.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);

        switch (v.getId()) {
            case R.id.register_send_sms_code:
                sendSmsCode();
                break;
            case R.id.register_next_button:
                nextStepCommit();
                break;
            case R.id.click_to_user_agreement:
                ShowWebPageActivity.showWebPage(this, "课外表用户协定", ApiHtml.getHtmlAgreementUrl());
                break;
            default:

                break;

        }
    }

    private void sendSmsCode(){
        // Only emptiness is checked; any non-blank text is sent as the phone number.
        mPhoneNum = mPhoneEditText.getText().toString().trim();
        if(TextUtils.isEmpty(mPhoneNum)){
            Tips.showTips("手机号码不能为空");
            return;
        }
        new SendSmsCodeTask().execute();
    }

    /**
     * countSeconds is the number of seconds already elapsed, and each call schedules the next call
     * with countSeconds + 1 one second later until it reaches 60. For example, call 0 disables the
     * button and shows 60, call 59 shows 1, and call 60 restores the label and re-enables the
     * button. The button is disabled only on the first call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized void startCountSeconds(final int countSeconds){
        if(countSeconds < 1){
            mSendSmsButton.setEnabled(false);
        }
        if(countSeconds < 60){
            mSendSmsButton.setText("重新发送(" + (60 - countSeconds) + ")秒");
            // The field is reassigned on every tick, so onDestroy always removes the latest
            // pending runnable.
            mSendSmsButton.postDelayed(mCountDown = new Runnable() {
                @Override
                public void run() {
                    startCountSeconds(countSeconds + 1);
                }
            }, 1000);
        }else{
            mSendSmsButton.setText("发送验证码");
            mSendSmsButton.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        mSendSmsButton.removeCallbacks(mCountDown);
        super.onDestroy();
    }

    private void nextStepCommit(){
        // The phone field is re-read here without an empty check; only the code must be non-empty.
        mPhoneNum = mPhoneEditText.getText().toString().trim();
        String smsVerifyCode = mSmsIdentifyEditText.getText().toString().trim();
        if(TextUtils.isEmpty(smsVerifyCode)){
            Tips.showTips("验证码不能为空");
            return;
        }
        new VerifySmsCodeTask(smsVerifyCode).execute();

    }

    /**
     * Keeps the entered code and checks it against mPhoneNum in the background. On the UI callback
     * it shows the server's message in every case, and only a result without an error moves on to
     * identity selection.
     */
    private class VerifySmsCodeTask extends ProgressTipsTask{
        private String mVerifyCode;
        public VerifySmsCodeTask(String verifyCode) {
            mVerifyCode = verifyCode;
        }
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUser.validateCode(mPhoneNum, mVerifyCode);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                UserIdentitySelectorActivity.showUserIdentitySelectorActivity(UserRegisterActivity.this, mPhoneNum);
                // Finishing here means going back from the identity selector does not return to
                // this screen.
                UserRegisterActivity.this.finish();
            }
        }
    }

    /**
     * Requests a registration code for mPhoneNum. The countdown starts only when the result has no
     * error, but the message is shown either way.
     */
    private class SendSmsCodeTask extends SilentTask{

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUser.sendRegisterCode(mPhoneNum);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if(!result.hasError){
                // Starting at 0 makes the first tick disable the button so the code cannot be
                // re-requested until the countdown ends.
                startCountSeconds(0);
            }
            Tips.showTips(result.message);
        }
    }
}
