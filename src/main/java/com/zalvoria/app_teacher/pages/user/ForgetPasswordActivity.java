/*
 * First step of password recovery: the user enters a phone number, requests an SMS code and
 * submits it. SendSmsCodeTask asks the server for a code and, on success, starts a 60-second
 * countdown on the send button. VerifySmsCodeTask checks the code and, on success, opens the
 * modify-password page for that phone and closes this one. Both tasks share mPhoneNum, which each
 * button press refreshes from the input.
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

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.CommonTextWatcher;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

/**
 *@Description:忘记密码页
 */
public class ForgetPasswordActivity extends KwbBaseActivity implements View.OnClickListener {
    private EditText mPhoneEditText = null;
    private EditText mSmsIdentifyEditText = null;
    private Button mNextButton = null;
    private Button mSendSmsButton = null;
    private Runnable mCountDown; // the countdown's next tick, removed at destroy

    /**
     * Starts as the "phone" extra and prefills the input. Before each request it is overwritten
     * from the input, so the tasks use what was typed at the time of the tap.
     */
    private String mPhoneNum;
    public static void showForgetPasswordActivity(Activity activity, String phoneNum) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phoneNum);
        intent.putExtras(bundle);
        intent.setClass(activity, ForgetPasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
        mPhoneNum = params.getString("phone");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.user_forget_password_activity);

        TopTitleView mTopTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopTitleView.setTitle("找回帐号");
        mTopTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //输入手机号编辑框
        EditText text = (EditText) findViewById(R.id.forget_password_phone_edittext);
        mPhoneEditText = text;
        mPhoneEditText.setText(mPhoneNum);
        CommonTextWatcher.bind(text, R.id.forget_password_phone_edittext_clean);

        //输入短信验证码编辑框Edittext
        text = (EditText) findViewById(R.id.forget_password_identify_edittext);
        mSmsIdentifyEditText = text;
        CommonTextWatcher.bind(text, R.id.forget_password_identify_edittext_clean);

        //下一步按钮
        mNextButton = (Button) findViewById(R.id.retrieve_password_next_button);
        mNextButton.setOnClickListener(this);

        //发送验证码按钮
        mSendSmsButton = (Button) findViewById(R.id.retrieve_password_send_sms_code);
        mSendSmsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);
        switch (v.getId()) {
            case R.id.retrieve_password_send_sms_code:
                sendSmsCode();
                break;
            case R.id.retrieve_password_next_button:
                nextStepCommit();
                break;
            default:
                break;
        }
    }

    // 发送验证码
    private void sendSmsCode() {
        mPhoneNum = mPhoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mPhoneNum)) {
            Tips.showTips("手机号码不能为空");
        } else {
            // The send button stays enabled until SendSmsCodeTask reports success and starts the
            // countdown.
            new SendSmsCodeTask().execute();
        }
    }

    /**
     * Called with 0 to start, then re-posted once a second with the count plus one. The button is
     * disabled only on the first call and shows 60 minus the count. Example: call 0 shows 60 and
     * call 59 shows 1; call 60 restores "发送验证码" and enables the button, so the countdown takes 60
     * ticks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized void startCountSeconds(final int countSeconds) {
        if (countSeconds < 1) {
            mSendSmsButton.setEnabled(false);// 开始倒计时时禁用发验证码按钮
        }

        if (countSeconds < 60) {
            mSendSmsButton.setText("重新发送(" + (60 - countSeconds) + ")秒");
            // Each tick stores its runnable in mCountDown before posting it, so the field always
            // points at the pending tick that onDestroy removes.
            mSendSmsButton.postDelayed(mCountDown = new Runnable() {
                @Override
                public void run() {
                    startCountSeconds(countSeconds + 1);
                }
            }, 1000);
        } else {
            mSendSmsButton.setText("发送验证码");
            mSendSmsButton.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick ends the chain, because a tick posts the next one only when it
        // runs.
        mSendSmsButton.removeCallbacks(mCountDown);
        super.onDestroy();
    }

    //---------下一步------
    private void nextStepCommit() {
        // Only the code is checked for emptiness here; the phone is sent as read from the input.
        mPhoneNum = mPhoneEditText.getText().toString().trim();
        String smsIdentifyCode = mSmsIdentifyEditText.getText().toString().trim();
        if (TextUtils.isEmpty(smsIdentifyCode)) {
            Tips.showTips("验证码不能为空");
        } else {
            new VerifySmsCodeTask(smsIdentifyCode).execute();
        }
    }

    private class VerifySmsCodeTask extends ProgressTipsTask {
        private String mVerifyCode;

        public VerifySmsCodeTask(String verifyCode) {
            super();
            mVerifyCode = verifyCode;
        }

        @Override
        protected DataResult doInBackground(String... arg0) {
            return ApiUser.validateCode(mPhoneNum, mVerifyCode);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown for both outcomes. Only success moves on, passing the
            // phone that was verified.
            Tips.showTips(result.message);
            if (!result.hasError) {
                ForgetPassworToModifyPasswordActivity.showModifyPasswordActivity(ForgetPasswordActivity.this, mPhoneNum);
                finish();
            }
        }
    }

    // 发送验证码
    private class SendSmsCodeTask extends SilentTask {
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUser.sendCode(mPhoneNum);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The countdown starts only on success, while the server message is shown either way.
            if (!result.hasError) {
                startCountSeconds(0);
            }
            Tips.showTips(result.message);
        }
    }
}
