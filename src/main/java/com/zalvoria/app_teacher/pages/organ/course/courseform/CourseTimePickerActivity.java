/*
 * Lets the user choose a start date and an end date for a course, or tick an unlimited option, and
 * returns the choice to the calling activity. showTimePicker packs the current values into extras
 * and starts this page for a result. onInitParams copies them into the fields, and setupViews
 * builds the title bar, then calls bindViewData and bindViewEvents. Each change from a date dialog
 * or the unlimited toggle updates a field and then calls bindViewData, so the views mirror the
 * fields. The Done button validates the input and sends the same four keys back with RESULT_CODE.
 */
package com.zalvoria.app_teacher.pages.organ.course.courseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.DatePickerDialog;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * 日期选择器
 */
public class CourseTimePickerActivity  extends KwbBaseActivity {
	/**
	 * Taken from the class object's identity hash, so it is not a fixed literal; callers must
	 * compare a returned result code against this field, not a hard-coded number.
	 */
	public static final int RESULT_CODE=CourseTimePickerActivity.class.hashCode();
	
	/**
	 * The picker type is only carried in and echoed back in the result; nothing in this page
	 * behaves differently because of it.
	 */
	public static final int PICKER_TYPE_01=1;
	public static final int PICKER_TYPE_02=2;
	
	private String mStartDate = "";			// 开始日期
	private String mEndDate = "";				// 结束日期
	/**
	 * When true, both date rows are disabled and the Done button skips the empty-date checks.
	 */
	private boolean mIsAnnual = false;			// 是否永久
	private int mPickerType=PICKER_TYPE_01;		// 显示类型
	
	private RelativeLayout mStartDateLayout;
	private TextView mStartDateTextView;
	private RelativeLayout mEndDateLayout;
	private TextView mEndDateTextView;
	private LinearLayout mUnlimitedTimeLayout;
	private ImageView mUnlimitedTimeIcon;
	
	/**
	 * 展示日期选择
	 * 
	 * @param activity
	 * @param pickerType
	 * @param startDate
	 * @param endDate
	 * @param isAnnual
	 */
	public static void showTimePicker( Activity activity ,int pickerType, String startDate ,String endDate ,boolean isAnnual ){
		// These extra keys must match those read in onInitParams and written by the Done button.
		// Request code 0 is fixed, so the caller recognises this page by RESULT_CODE.
		Intent intent = new Intent();
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.putExtra("isAnnual", isAnnual);
		intent.putExtra("pickerType", pickerType);
		intent.setClass(activity, CourseTimePickerActivity.class);
		activity.startActivityForResult(intent, 0);
	}
	
	

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		// Missing keys fall back to empty dates, a limited range and PICKER_TYPE_01, so the page
		// opens with nothing selected.
		mStartDate = bundle.getString("startDate","");
		mEndDate =  bundle.getString("endDate","");
		mIsAnnual =  bundle.getBoolean("isAnnual",false);
		mPickerType =  bundle.getInt("pickerType",PICKER_TYPE_01);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.course_time_picker_activity);
		
		TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
		topView.setTitle("设置时间段");
		topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToParentActivity();
			}
		});
		topView.setRightButtonText("完成");
		topView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dates are required only for a limited range. With the unlimited option ticked,
				// the result is sent even if both dates are empty, and any dates picked earlier
				// are still returned alongside isAnnual true.
				if (!mIsAnnual) {
					if (TextUtils.isEmpty(mStartDate)) {
						Tips.showTips("请选择开始日期");
						return;
					}
					if (TextUtils.isEmpty(mEndDate)) {
						Tips.showTips("请选择结束日期");
						return;
					}
				}
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("startDate", mStartDate);
				bundle.putString("endDate", mEndDate);
				bundle.putBoolean("isAnnual", mIsAnnual);
				bundle.putInt("pickerType", mPickerType);
				data.putExtras(bundle);
				// The back button never calls setResult here, so only Done delivers the result
				// code the caller checks.
				setResult(RESULT_CODE, data);
				finish();
			}
		});
		
		mStartDateLayout = (RelativeLayout) findViewById(R.id.start_date_layout);
		mStartDateTextView = (TextView) findViewById(R.id.start_date);
		mEndDateLayout = (RelativeLayout) findViewById(R.id.end_date_layout);
		mEndDateTextView = (TextView) findViewById(R.id.end_date);
		mUnlimitedTimeLayout = (LinearLayout) findViewById(R.id.unlimited_time_layout);
		mUnlimitedTimeIcon = (ImageView) findViewById(R.id.unlimited_time_icon);
		
		// bindViewData must run after the views above are found, because it uses each of them.
		bindViewData();
		bindViewEvents();
	}
	
	private void bindViewEvents(){
		mUnlimitedTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling keeps the chosen dates, so unticking again shows them unchanged.
				mIsAnnual = !mIsAnnual;
				bindViewData();
			}
		});
		mStartDateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dlg = DatePickerDialog.buildDatePicker(CourseTimePickerActivity.this,
						"选择开始日期", new DatePickerDialog.OnCustomDialogListener() {
					@Override
					public void back(String date) {
						// The dialog's string is stored with each hyphen turned into a slash, and
						// the stored string is passed back to showStrDate the next time the dialog
						// opens.
						mStartDate = date.replace("-", "/");
						bindViewData();
					}
				});
				
				dlg.showStrDate(mStartDate);
			}
		});
		mEndDateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dlg = DatePickerDialog.buildDatePicker(CourseTimePickerActivity.this,
						"选择结束日期", new DatePickerDialog.OnCustomDialogListener() {
					@Override
					public void back(String date) {
						mEndDate = date.replace("-", "/");
						bindViewData();
					}
				});
				dlg.showStrDate(mEndDate);
				// Only the end-date dialog limits its earliest date to today; the start date may
				// be in the past.
				dlg.setMinDateIsToday();
			}
		});
	}

	private void bindViewData(){
		// Disabled rows are drawn at half opacity and ignore clicks, so no date dialog can open
		// while the range is unlimited.
		if (mIsAnnual) {
			mUnlimitedTimeIcon.setImageResource(R.drawable.common_checkbox_style_checked);
			mStartDateLayout.setEnabled(false);
			mStartDateLayout.setAlpha(0.5f);
			mEndDateLayout.setEnabled(false);
			mEndDateLayout.setAlpha(0.5f);
		} else {
			mUnlimitedTimeIcon.setImageResource(R.drawable.common_checkbox_style_unchecked);
			mStartDateLayout.setEnabled(true);
			mStartDateLayout.setAlpha(1f);
			mEndDateLayout.setEnabled(true);
			mEndDateLayout.setAlpha(1f);
		}
		// Empty strings leave the date labels blank until a date is picked.
		mEndDateTextView.setText(mEndDate);
		mStartDateTextView.setText(mStartDate);
	}
}
