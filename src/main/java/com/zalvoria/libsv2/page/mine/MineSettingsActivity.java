/*
 * Settings screen whose logout button asks for confirmation, then clears the signed-in user
 * through UserInfo.logout, answers the caller with LOGOUT_RESULT_CODE and closes.
 */
package com.zalvoria.libsv2.page.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.user.UserInfo;

/** Settings: signing out clears the signed-in user and answers LOGOUT_RESULT_CODE to the home. */
public class MineSettingsActivity extends KwbBaseActivity {

	/**
	 * Taken from the class object's identity hash, so it is fixed within one run of the app but
	 * not across runs; callers must compare against this field, never against a stored number.
	 */
	public static final int LOGOUT_RESULT_CODE = MineSettingsActivity.class.hashCode();

	public static void showSettingsActivity(Activity activity) {
		activity.startActivityForResult(new Intent(activity, MineSettingsActivity.class), 0);
	}

	@Override
	protected void onInitParams(@NonNull Bundle intentExtras) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.libsv2_mine_settings_activity);
		mTopTitleView.setTitle("设置");
		findViewById(R.id.settings_logout_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tips.showConfirm("确定退出登录吗？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button logs out; any other answer leaves the user
						// signed in and the screen open.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							UserInfo.logout();
							setResult(LOGOUT_RESULT_CODE);
							finish();
						}
					}
				});
			}
		});
	}
}
