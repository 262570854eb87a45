/*
 * Lets a new user pick one of three identities, then passes the phone from the previous page and
 * the chosen role id to CompleteUserProfileActivity. The three images act as a single-choice
 * group: selectIdentify records mRoleId and swaps each image between its selected and normal
 * drawable. The next button starts disabled and is enabled by the first pick. Because of that,
 * next can only be tapped after mRoleId holds one of the three constants.
 */
package com.zalvoria.app_teacher.pages.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

/**
 * 选择身份
 */
public class UserIdentitySelectorActivity extends KwbBaseActivity implements View.OnClickListener {

    /**
     * These constants double as the role ids sent on to CompleteUserProfileActivity.
     */
    public static final int ORGAN_OWER = 1;//园长
    public static final int ORGAN_TEACHER = 2 ;//老师
    public static final int INDEPENDENT_TEACHER = 3 ;//独立老师（按需机构）

    private Button mNextButton;
	private ImageView mOrganOwer ;
	private ImageView mOrganTeacher ;
	private ImageView mIndependentTeacher ;
    /**
     * 0 means no identity has been chosen yet.
     */
    private int mRoleId = 0 ;
	/**
	 * Taken from the "phone" extra and passed on unchanged.
	 */
	private String mPhoneNum ;

	public static void showUserIdentitySelectorActivity(Activity activity, String phone) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("phone",phone);
        intent.putExtras(bundle);
        intent.setClass(activity, UserIdentitySelectorActivity.class);
        activity.startActivity(intent);
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
        mPhoneNum = bundle.getString("phone");
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		this.setContentView(R.layout.user_identity_select_activity);
		
		mOrganOwer = (ImageView) findViewById(R.id.identify_image_organ_owner);
		mOrganOwer.setOnClickListener(this);
		mOrganTeacher = (ImageView) findViewById(R.id.identify_image_organ_teacher);
		mOrganTeacher.setOnClickListener(this);
		mIndependentTeacher = (ImageView) findViewById(R.id.identify_image_independent_teacher);
		mIndependentTeacher.setOnClickListener(this);

		mNextButton = (Button) findViewById(R.id.user_identify_next_button);
		mNextButton.setOnClickListener(this);
		// The button stays disabled until an identity is picked, so a role of 0 is never sent
		// forward.
		mNextButton.setEnabled(false);
	}
	
	private void selectIdentify(int type){
		// For example, tapping the organ-teacher image sets mRoleId to 2, shows the teacher image
		// as selected, and resets the owner and independent images to normal.
		switch (type){
			case ORGAN_OWER:
				mRoleId=ORGAN_OWER;
				mOrganOwer.setImageDrawable(getResources().getDrawable(R.drawable.user_indentify_organ_owner_selected));
				mOrganTeacher.setImageDrawable(getResources().getDrawable(R.drawable.user_indentify_organ_teacher_normal));
				mIndependentTeacher.setImageDrawable(getResources().getDrawable(R.drawable.user_indentify_independent_teacher_normal));
				break;
			case ORGAN_TEACHER:
				mRoleId=ORGAN_TEACHER;
				mOrganOwer.setImageDrawable(getResources().getDrawable(R.drawable.user_indentify_organ_owner_normal));
				mOrganTeacher.setImageDrawable(getResources().getDrawable(R.drawable.user_indentify_organ_teacher_selected ));
				mIndependentTeacher.setImageDrawable(getResources().getDrawable(R.drawable.user_indentify_independent_teacher_normal));
				break;
			case INDEPENDENT_TEACHER:
				mRoleId=INDEPENDENT_TEACHER;
				mOrganOwer.setImageDrawable(getResources().getDrawable(R.drawable.user_indentify_organ_owner_normal));
				mOrganTeacher.setImageDrawable(getResources().getDrawable(R.drawable.user_indentify_organ_teacher_normal));
				mIndependentTeacher.setImageDrawable(getResources().getDrawable(R.drawable.user_indentify_independent_teacher_selected));
				break;
		}
		// The button is enabled after the switch for any value passed in. A value other than 1, 2
		// or 3 changes neither the role nor the images.
		mNextButton.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		ButtonBlockUtil.block300ms(v);
		switch (v.getId()) {
            case R.id.identify_image_organ_owner:
                selectIdentify(ORGAN_OWER);
                break;
            case R.id.identify_image_organ_teacher:
                selectIdentify(ORGAN_TEACHER);
                break;
            case R.id.identify_image_independent_teacher:
                selectIdentify(INDEPENDENT_TEACHER);
                break;
            case R.id.user_identify_next_button:
                // This page is not finished, so pressing back on the next page returns here with
                // the last choice still shown.
                CompleteUserProfileActivity.showCompleteUserProfileActivity(this,mPhoneNum,mRoleId);
                break;
        }
	}
	
}
