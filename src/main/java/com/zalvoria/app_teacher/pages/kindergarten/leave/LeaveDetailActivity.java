/*
 * Shows one leave request and, for a request that is still unhandled, lets the teacher approve or
 * reject it. show packs the request id and a type flag into the intent, and onInitParams reads
 * them back. initView branches on mType, so the code needs onInitParams to have run before
 * setupViews. setupViews builds the views and starts GetDetailInfoTask, whose successful result
 * refreashData copies onto the labels. Either button sends ApprovalLeaveTask, marks
 * LeaveHomeActivity for a reload and closes this screen.
 */
package com.zalvoria.app_teacher.pages.kindergarten.leave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.leave.util.ApprovalLeaveTask;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiLeave;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class LeaveDetailActivity extends KwbBaseActivity implements View.OnClickListener {
	private String mId;
	/**
	 * LeaveHomeActivity passes 0 from its unhandled list and 1 from its handled list; only 0 shows
	 * the approve/reject bar.
	 */
	private int mType = 0;
	private TextView mNameText = null;
	private TextView mStartDataText = null;
	private TextView mEndDataText = null;
	private TextView mTypeText = null;
	private TextView mContactText = null;
	private TextView mPhoneText = null;
	private TextView mContentText = null;
	private RelativeLayout mOptionLayout = null;
	private TextView mRejectText = null;
	private TextView mApprovalText = null;
	private LinearLayout mShowLayout = null;
	private TextView mShowText = null;

	public static void show(Activity activity, final String id, final int type) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		intent.setClass(activity, LeaveDetailActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle params) {
		mId = params.getString("id");
		mType = params.getInt("type");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.teacher_leave_detail_activity);

		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		topTitleView.setTitle("请假条");
		topTitleView.getGoBackButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		initView();
		// The fetch starts after initView, so refreashData writes into views that have already
		// been looked up.
		new GetDetailInfoTask().execute();
	}

	private void initView() {
		mNameText = (TextView) findViewById(R.id.item_name);
		mStartDataText = (TextView) findViewById(R.id.item_startDateStr);
		mEndDataText = (TextView) findViewById(R.id.item_endDateStr);
		mTypeText = (TextView) findViewById(R.id.item_typeStr);
		mContactText = (TextView) findViewById(R.id.item_contact);
		mPhoneText = (TextView) findViewById(R.id.item_phone);
		mContentText = (TextView) findViewById(R.id.item_content);
		// Caps the reason text at half the screen width, e.g. a 1080px-wide screen allows 540px.
		mContentText.setMaxWidth(DeviceUtil.getScreenPixelsWidth() / 2);

		mOptionLayout = (RelativeLayout) findViewById(R.id.option_layout);
		mRejectText = (TextView) findViewById(R.id.reject_text);
		mApprovalText = (TextView) findViewById(R.id.approval_text);
		mRejectText.setOnClickListener(this);
		mApprovalText.setOnClickListener(this);

		mShowLayout = (LinearLayout) findViewById(R.id.show_layout);
		mShowText = (TextView) findViewById(R.id.item_show_type);

		// Type 0 shows the action buttons and hides the status line; any other value does the
		// reverse.
		if (0 == mType) {
			mOptionLayout.setVisibility(View.VISIBLE);
			mShowLayout.setVisibility(View.GONE);
		} else {
			mOptionLayout.setVisibility(View.GONE);
			mShowLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Each field is written only when non-empty, so a missing value leaves the layout's default
	 * text in place rather than blanking it.
	 */
	private void refreashData(DataItem data) {
		// 姓名
		if (!TextUtils.isEmpty(data.getString("childName"))) {
			mNameText.setText(data.getString("childName"));
		}
		// 开始时间
		if (!TextUtils.isEmpty(data.getString("startDateStr"))) {
			mStartDataText.setText(data.getString("startDateStr"));
		}
		// 结束时间
		if (!TextUtils.isEmpty(data.getString("endDateStr"))) {
			mEndDataText.setText(data.getString("endDateStr"));
		}
		// 事假类型
		if (!TextUtils.isEmpty(data.getString("typeStr"))) {
			mTypeText.setText(data.getString("typeStr"));
		}
		// 联系人
		if (!TextUtils.isEmpty(data.getString("contact"))) {
			mContactText.setText(data.getString("contact"));
		}
		// 联系人电话
		if (!TextUtils.isEmpty(data.getString("contactPhone"))) {
			mPhoneText.setText(data.getString("contactPhone"));
		}
		// 请假原因
		if (!TextUtils.isEmpty(data.getString("content"))) {
			mContentText.setText(data.getString("content"));
		}
		// 是否审批
		if (!TextUtils.isEmpty(data.getString("statusStr"))) {
			mShowText.setText(data.getString("statusStr"));
		}
		// The status is checked as a string before being read as an int, so a missing status
		// leaves the text colour unchanged.
		if (!TextUtils.isEmpty(data.getString("status"))) {
			setLeaveStatus(data.getInt("status"));
		}

	}

	@Override
	public void onClick(View view) {
		// With no id, both buttons do nothing.
		if (!TextUtils.isEmpty(mId)) {
			if (view == mApprovalText) {
				// Code 2 approves and code 3 rejects, matching the status legend on
				// setLeaveStatus. The callback does not inspect the result: it flags the list for
				// a reload on its next onResume and closes this screen.
				new ApprovalLeaveTask(mId, 2, new TaskCallBack() {

					@Override
					public void onTaskFinished(DataResult result) {
						LeaveHomeActivity.setDataNeedRefresh();
						LeaveDetailActivity.this.finish();
					}
				}).execute();
			} else if (view == mRejectText) {
				new ApprovalLeaveTask(mId, 3, new TaskCallBack() {

					@Override
					public void onTaskFinished(DataResult result) {
						LeaveHomeActivity.setDataNeedRefresh();
						LeaveDetailActivity.this.finish();
					}
				}).execute();
			}
		}
	}

	/**
	 * Statuses outside 1 to 4 keep whatever colour the text already has.
	 */
	private void setLeaveStatus(int status) {// 1：待审核 2：审核通过 3：审核未通过 4：取消
		if (status == 1) {
			mShowText.setTextColor(AppMain.getApp().getResources().getColor(R.color.vacation_type_need_check));
		} else if (status == 2) {
			mShowText.setTextColor(AppMain.getApp().getResources().getColor(R.color.vacation_type_approved));
		} else if (status == 3) {
			mShowText.setTextColor(AppMain.getApp().getResources().getColor(R.color.vacation_type_not_approved));
		} else if (status == 4) {
			mShowText.setTextColor(AppMain.getApp().getResources().getColor(R.color.vacation_type_not_has_cancel));
		}
	}

	/**
	 * Loads the request named by mId; on an error the result is dropped and the views keep their
	 * defaults.
	 */
	private class GetDetailInfoTask extends SilentTask {

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiLeave.getLeaveInfo(mId);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if (!result.hasError) {
				refreashData(result.detailinfo);
			}
		}
	}
}
