package com.zalvoria.app_teacher.pages.organ.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/** Adding an insurance: the page that the insurance list's empty row opens, with its title bar. */
public class AddInsuranceActivity extends KwbBaseActivity {

	public static void showAddInsuranceActivity(Activity activity) {
		activity.startActivity(new Intent(activity, AddInsuranceActivity.class));
	}

	/**
	 * This page reads no extras. It shows only its layout and title.
	 */
	@Override
	protected void onInitParams(@NonNull Bundle intentExtras) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.add_insurance_activity);
		mTopTitleView.setTitle(getString(R.string.mine_add_insurance_title));
	}
}
