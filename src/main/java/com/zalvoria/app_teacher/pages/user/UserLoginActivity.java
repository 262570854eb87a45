/*
 * Signs a user in with phone and password. The fields are pre-filled from stored credentials.
 * Login checks both inputs for emptiness and runs LoginTask. On success it stores credentials,
 * role and school, token, names and the full login info in UserInfo. It then opens the garden home
 * when a school id is stored, and the app home otherwise. The register and forget-password links
 * open those pages and close this one. The static helpers open this page and close the caller, one
 * of them only after an alert is confirmed.
 */
package com.zalvoria.app_teacher.pages.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.app_teacher.pages.organ.global.AppHomeActivity;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.sns.MessageHomeView;
import com.zalvoria.libsv2.page.square.SquareHomeView;
import com.zalvoria.libsv2.ui.CommonTextWatcher;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

/***
 * 用户登录页
 */
public class UserLoginActivity extends KwbBaseActivity implements View.OnClickListener {
	private EditText mAccountEditText = null;
	private EditText mPasswordEditText = null;
	private TextView mErrorTips = null;

	/**
	 * The calling activity is finished right after starting login.
	 */
	public static void showLoginActivity(final Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, UserLoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
	
	public static void showRequiredLogin(final Activity activity) {
		// The login page opens only from the alert's button callback. Until then the caller stays
		// open.
		Tips.showAlert(activity,"该功能需要登录才能使用！",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserLoginActivity.showLoginActivity(activity);
            }
        });
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.user_login_activity);

		mAccountEditText = (EditText) findViewById(R.id.login_page_account_edittext);
        CommonTextWatcher.bind(mAccountEditText, R.id.login_page_account_content_clean);
		mPasswordEditText = (EditText) findViewById(R.id.login_page_password_edittext);
        CommonTextWatcher.bind(mPasswordEditText, R.id.login_page_password_content_clean);
		// 忘记密码
		TextView forgetPasswordText = (TextView) findViewById(R.id.login_page_forget_password_text);
		forgetPasswordText.setOnClickListener(this);
		// 注册
		TextView registerText = (TextView) findViewById(R.id.login_page_register_text);
		registerText.setOnClickListener(this);
		// 登录
		Button mLoginButton = (Button) findViewById(R.id.login_page_login_button);
		mLoginButton.setOnClickListener(this);

		mErrorTips = (TextView) findViewById(R.id.login_error_tips_text);
		// The error line stays hidden until the first validation or server error.
		mErrorTips.setVisibility(View.GONE);

		// These are the values saved by saveUserPass after the last successful login.
		mAccountEditText.setText(UserInfo.getUsername());
		mPasswordEditText.setText(UserInfo.getPassword());
	}

	@Override
	public void onClick(View v) {
		ButtonBlockUtil.block300ms(v);
		switch (v.getId()) {
		case R.id.login_page_login_button:
			userLogin();
			break;
		case R.id.login_page_register_text:
			UserRegisterActivity.showUserRegisterActivity(this);
            finish();
			break;
		case R.id.login_page_forget_password_text: {
			// The trimmed phone typed so far is passed on and may be empty.
			String phone = mAccountEditText.getText().toString().trim();
			ForgetPasswordActivity.showForgetPasswordActivity(this , phone);
            finish();
			break;
		}
		default:
			break;
		}
	}
	
	private void showErrorTips(String errTips){
		// The error line is made visible on the first error only. Later errors just replace its
		// text.
		if (mErrorTips.getVisibility() == View.GONE) {
			mErrorTips.setVisibility(View.VISIBLE);
		}
		mErrorTips.setText(errTips);
	}
	
	private void userLogin() {
		String mobileno = mAccountEditText.getText().toString().trim();
		String password = mPasswordEditText.getText().toString().trim();
        // The checks run after trim, so whitespace-only input like "  " counts as empty. The phone
        // is checked before the password.
        if ("".equals(mobileno)) {
            showErrorTips("手机号不能为空！");
        } else if ("".equals(password)) {
            showErrorTips("密码不能为空！");
        } else {
            new LoginTask(mobileno, password).execute();
        }
	}
	
	
	public void hideSoftInput(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// getSystemService may return null, so the keyboard is hidden only when a manager
				// is returned.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null){
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
				}
			}
		});
	}

	private class LoginTask extends ProgressTipsTask{
		private String mMobile;
		private String mPassword;
		
		public LoginTask(String mobileno,String password) {
			this.mMobile = mobileno;
			this.mPassword = password;
		}
		
		@Override
		protected DataResult doInBackground(String... strings) {
			return ApiUser.login(mMobile, mPassword);
		}
		
		@Override
		protected void onTaskFinished(DataResult result) {
			// The keyboard is hidden whether the login succeeded or failed.
			hideSoftInput();
			if (!result.hasError) {
                Tips.showTips(result.message);
				
				UserInfo.setUserLogined(true);
				UserInfo.saveUserPass(mMobile, mPassword);
		        // The five values are passed in this order: roleId, schoolId, schoolName, classId,
		        // headImgUrl, all from detailinfo.
		        UserInfo.saveUserSchoolAndRole(result.detailinfo.getString("roleId"),result.detailinfo.getString("schoolId"),result.detailinfo.getString("schoolName"),result.detailinfo.getString("classId"),result.detailinfo.getString("headImgUrl"));
                UserInfo.saveUserToken(result.detailinfo.getString("userToken"),result.detailinfo.getString("userId"));
                UserInfo.saveUserRealOrNickName(result.detailinfo.getString("realName"),result.detailinfo.getString("nickName"));
                UserInfo.setLoginInfo(result.detailinfo);

                // The branch reads the school id just stored from the response. A non-empty id
                // leads to the garden home.
                if (!TextUtils.isEmpty(UserInfo.getSchoolId())){
                    GardenHomeActivity.showGardenHomeActivity(UserLoginActivity.this);
                } else {
                    AppHomeActivity.showHomeActivity(UserLoginActivity.this);
                }
				// 区分不同产品
				if (!"appteacher".equals(LocalSettings.getProductName()))
				{
					SquareHomeView.setDataNeedRefresh();
					MessageHomeView.setDataNeedRefresh();
				}
				finish();
			} else {
				// On failure the server message goes into the inline error line instead of a tip,
				// and the page stays open.
				showErrorTips(result.message);
			}
		}
	}

}
