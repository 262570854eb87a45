/*
 * Collects a new password twice, writes it into the profile DataItem handed over by the previous
 * page, and registers the account with that profile. The intent extra "profileDetail" fills
 * mProfileDetail in onInitParams before setupViews wires the inputs. On a matching pair,
 * RegisterUserInfoTask sends the profile. On success it stores login state, credentials, role,
 * token and names in UserInfo, opens the app home and closes this page.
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
import com.zalvoria.app_teacher.pages.organ.global.AppHomeActivity;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.CommonTextWatcher;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

/***
 * 设置新密码
 */
public class SetPasswordActivity extends KwbBaseActivity implements  View.OnClickListener{
	private EditText mNewPasswordEditText = null;
	private EditText mPasswordConfirmEditText = null;
	private Button mConfirmButton = null;
    /**
     * Filled from the "profileDetail" extra. It stays null if the caller put no such parcelable,
     * and then confirm does nothing.
     */
    private DataItem mProfileDetail ;

	public static void showSetPasswordActivity(Activity activity, DataItem profileDetail) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // This key must match the one read in onInitParams.
        bundle.putParcelable("profileDetail",profileDetail);
        intent.putExtras(bundle);
        intent.setClass(activity, SetPasswordActivity.class);
        activity.startActivity(intent);
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
        mProfileDetail = bundle.getParcelable("profileDetail");
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.user_forget_password_modify_password_activity);
		TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
		titleView.setTitle("设置密码");
		titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		mNewPasswordEditText = (EditText) findViewById(R.id.modify_password_new_password_edittext);
		// Links each field to its clear control by view id. The confirm field uses its own clean
		// id.
		CommonTextWatcher.bind(mNewPasswordEditText, R.id.modify_password_input_layout_clean);
		
		mPasswordConfirmEditText = (EditText) findViewById(R.id.modify_password_confirm_password_edittext);
		CommonTextWatcher.bind(mPasswordConfirmEditText, R.id.modify_password_confirm_password_edittext_clean);
		
		mConfirmButton = (Button) findViewById(R.id.modify_password_confirm_button);
		mConfirmButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each click first passes the clicked view to ButtonBlockUtil.block300ms, before it is
		// dispatched by id.
		ButtonBlockUtil.block300ms(v);
		switch (v.getId()) {
			case R.id.modify_password_confirm_button:
				nextStepCommit();
				break;
			default:
				break;
		}
	}

	private void nextStepCommit() {
		// Both values are trimmed before checks, so "abc " and "abc" count as equal and the
		// trimmed value is the one sent.
		String password = mNewPasswordEditText.getText().toString().trim();
		String passwordAgain = mPasswordConfirmEditText.getText().toString().trim();

		if (TextUtils.isEmpty(password)) {
            Tips.showTips("新密码不能为空");
		} else if (TextUtils.isEmpty(passwordAgain)) {
            Tips.showTips("确认密码不能为空");
		} else if (password.equals(passwordAgain)) {
            // A null profile is skipped without any tip, so the tap has no visible effect.
            if (mProfileDetail!=null){
                // The password is written into the passed DataItem itself, so it is sent together
                // with the other profile fields.
                mProfileDetail.setString("password", password);
                new RegisterUserInfoTask(mProfileDetail).execute();
            }
		} else {
            Tips.showTips("两次密码输入不一致");
		}
	}
	
	private class RegisterUserInfoTask extends ProgressTipsTask{
        private DataItem mDetail ;
        
        public RegisterUserInfoTask(DataItem item) {
            super();
            this.mDetail = item;
        }
		@Override
		protected DataResult doInBackground(String... strings) {
			return ApiUser.registerUserInfo(mDetail);
		}
		
		@Override
		protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
			if (!result.hasError) {
				UserInfo.setUserLogined(true);
				// Phone and password come from the profile, not from the response. They are the
				// same values the login page later pre-fills.
				UserInfo.saveUserPass(mDetail.getString("phone"), mDetail.getString("password"));
                // Only roleId is known here. School id, school name, class id and head picture are
                // passed as null.
                UserInfo.saveUserSchoolAndRole(mDetail.getString("roleId"), null, null, null, null);
                // Token, user id and names come from the server response in detailinfo.
                UserInfo.saveUserToken(result.detailinfo.getString("userToken"), result.detailinfo.getString("userId"));
                UserInfo.saveUserRealOrNickName(result.detailinfo.getString("realName"),result.detailinfo.getString("nickName"));
                UserInfo.setLoginInfo(result.detailinfo);
                // This always opens AppHomeActivity. The login page instead picks the garden home
                // when a school id is stored, and none is stored here.
                AppHomeActivity.showHomeActivity(SetPasswordActivity.this);
				finish();
			}
		}
	}
	
}
