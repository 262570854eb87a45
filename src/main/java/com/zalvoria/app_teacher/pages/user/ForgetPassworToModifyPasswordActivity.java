/*
 * Final step of password recovery for the phone number passed in. It checks that the new password
 * was typed twice identically, then sends it with ApiUser.resetPassword. On success it opens the
 * login screen and closes itself.
 */
package com.zalvoria.app_teacher.pages.user;

import android.app.Activity;
import android.content.Intent;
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
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.CommonTextWatcher;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

/**
 *@Description:找回密码时修改密码页
 */
public class ForgetPassworToModifyPasswordActivity extends KwbBaseActivity implements View.OnClickListener {
    private EditText mNewPasswordEditText = null;
    private EditText mPasswordConfirmEditText = null;
    private Button mConfirmButton = null;

    /**
     * Phone number from the "phone" extra. It is the account the reset applies to, and it cannot
     * be edited on this page.
     */
    private String mPhoneNum;

    public static void showModifyPasswordActivity(Activity activity, String phoneNum) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phoneNum);
        intent.putExtras(bundle);
        intent.setClass(activity, ForgetPassworToModifyPasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
        mPhoneNum = params.getString("phone");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.user_forget_password_modify_password_activity);

        TopTitleView mTopTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopTitleView.setTitle("修改密码");
        mTopTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //输入新密码editText
        EditText text = (EditText) findViewById(R.id.modify_password_new_password_edittext);
        mNewPasswordEditText = text;
        CommonTextWatcher.bind(text, R.id.modify_password_input_layout_clean);

        //输入密码确认Edittext
        text = (EditText) findViewById(R.id.modify_password_confirm_password_edittext);
        mPasswordConfirmEditText = text;
        CommonTextWatcher.bind(text, R.id.modify_password_confirm_password_edittext_clean);

        //确定按钮
        mConfirmButton = (Button) findViewById(R.id.modify_password_confirm_button);
        mConfirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);
        switch (v.getId()) {
            case R.id.modify_password_confirm_button:
                nextStepCommit();
                break;
            default:
                break;
        }
    }

    // 点击确定按钮事件
    private void nextStepCommit() {
        // Both inputs are trimmed, so leading and trailing spaces never become part of the
        // password; " abc" and "abc " count as equal.
        String newPassword = mNewPasswordEditText.getText().toString().trim();
        String passwordConfirm = mPasswordConfirmEditText.getText().toString().trim();
        // Checks run in this order and show a tip only for the first failure: empty new password,
        // then empty confirmation, then mismatch.
        if (TextUtils.isEmpty(newPassword)) {
            Tips.showTips("新密码不能为空");
        } else if (TextUtils.isEmpty(passwordConfirm)) {
            Tips.showTips("确认密码不能为空");
        } else if (!newPassword.equals(passwordConfirm)) {
            Tips.showTips("两次密码输入不一致");
        } else {
            // When the phone number is empty, no request is sent and no tip is shown.
            if (!TextUtils.isEmpty(mPhoneNum)) {
                new ModifyPasswordTask(newPassword).execute();
            }
        }
    }

    // 找回密码,确认修改密码
    private class ModifyPasswordTask extends ProgressTipsTask {
        private String mPassword;

        public ModifyPasswordTask(String password) {
            super();
            mPassword = password;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            // Sends the phone from the extra and the password captured when the task was created.
            return ApiUser.resetPassword(mPhoneNum, mPassword);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown whether the reset succeeded or failed. Only success
            // leaves for the login page, so after a failure the user stays here to edit and retry.
            Tips.showTips(result.message);
            if (!result.hasError) {
                UserLoginActivity.showLoginActivity(ForgetPassworToModifyPasswordActivity.this);
                finish();
            }
        }
    }
}
