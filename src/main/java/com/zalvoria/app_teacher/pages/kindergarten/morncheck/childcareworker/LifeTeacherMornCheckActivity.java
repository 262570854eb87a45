/*
 * Runs one student's morning check for a childcare worker: it reads a result passed in the start
 * intent, shows the student with a countdown, and offers healthy, remind, dose or back-to-school
 * on a four-image layout. Remind and back-to-school hide that layout and show a second four-image
 * layout whose choices post with a remark string. The chosen status lives in mStatus and is read
 * by submit, which posts once through UpdateMornByHealthTask, stores the outcome through
 * DbMornCheckUtil and closes the screen. Lifecycle callbacks switch mIsNeedPost so that no post
 * starts while the screen is paused or stopped.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher.DoseListDetailActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.util.DbMornCheckUtil;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.util.UpdateMornByHealthTask;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.view.ImageCheckLayout;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.CountDownView;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.morncheck.view.StudentDetailView;
import com.zalvoria.libsv2.widget.LoadingTextView;

public class LifeTeacherMornCheckActivity extends KwbBaseActivity {
	private TopTitleView titleView;

	private TextView mTopTips = null;
	private LoadingTextView mLoadingView = null;

	private LinearLayout mViewLayout = null;
	private StudentDetailView mStudentDetailView = null;
	private ImageCheckLayout mMainImageCheck = null;
	private ImageCheckLayout mBackCheckLayout = null;
	private ImageCheckLayout mRemindCheckLayout = null;
	

	private Animation mHiddenAction = null;
	private Animation mShowAction = null;

	/**
	 * Set only when the passed result has no error; submit reads studentId and classId from it.
	 */
	private DataItem mDetail = null;
	private DataResult mResult = null;

	/**
	 * "1" healthy, which is the default and the only status the countdown posts; "2" dose; "3"
	 * remind; "4" back to school.
	 */
	private String mStatus = "1";
	/**
	 * True only between onResume and onPause or onStop; submit posts nothing while it is false.
	 */
	private Boolean mIsNeedPost = true;
	/**
	 * Set by the first post and never cleared, because the screen finishes once the task returns.
	 */
	private boolean mIsPosting = false;

	/**
	 * Seconds before the default post, replaced by signInRuntime when the detail carries one.
	 */
	private int mCountDownTime=5;

	public static void showActivity(Activity activity, DataResult result) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Stored under "result", the key onInitParams reads back.
		bundle.putParcelable("result", result);
		intent.putExtras(bundle);
		intent.setClass(activity, LifeTeacherMornCheckActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mResult = bundle.getParcelable("result");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.life_teacher_activity);
		initView();
		
		mHiddenAction = AnimationUtils.loadAnimation(this,R.anim.view_push_up_out);
		mShowAction = AnimationUtils.loadAnimation(this,R.anim.view_push_up_in);

		// The layouts must be set up before sutupData runs below, because it starts the main
		// layout's countdown.
		initMainCheckImg();
		initBackCheckImg();
		initRemindCheckImg() ;

		// Must be found before sutupData, which sets its subtitle.
		titleView = (TopTitleView) findViewById(R.id.top_title_view);
		titleView.setTitle(getString(R.string.activity_morn_check));
		titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (!mResult.hasError) {
			mDetail = mResult.detailinfo;
			// Only a non-empty signInRuntime replaces the default, so a missing value keeps 5
			// seconds.
			if (!TextUtils.isEmpty(mResult.detailinfo .getString("signInRuntime"))) {
				mCountDownTime = mResult.detailinfo.getInt("signInRuntime");
			}
			sutupData(mDetail);

			mLoadingView.setVisibility(View.GONE);
			mViewLayout.setVisibility(View.VISIBLE);
		} else {
			mViewLayout.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showErrorText(mResult.message);
		}

		CountDownView conuntDownView = mMainImageCheck.getCountDownView();
		if (conuntDownView != null) {
			// The counter gets one more second than configured: with signInRuntime 5 it counts 6.
			conuntDownView.setCountDownSeconds(mCountDownTime + 1);
			conuntDownView.setTimeOverListener(new CountDownView.OnTimeOverListener() {
				@Override
				public void onTimeOver() {
					// 超过 发送默认状态
					if (mStatus.equals("1")) {
						// Runs only while mStatus is still "1"; once remind, dose or
						// back-to-school is chosen the timeout posts nothing.
						submit("");
					}
				}
			});
		}
	}
	
	private void initView(){
		mLoadingView = (LoadingTextView) findViewById(R.id.loading_textview);

		// 头部提示
		mTopTips = (TextView) findViewById(R.id.top_tips_msg);
		mViewLayout = (LinearLayout) findViewById(R.id.view_layout);
		mStudentDetailView = (StudentDetailView) findViewById(R.id.student_detail_view);
		mMainImageCheck = (ImageCheckLayout) findViewById(R.id.main_check_view);
		mBackCheckLayout = (ImageCheckLayout) findViewById(R.id.remind_check_view);
	}

	private void initMainCheckImg() {
		mMainImageCheck = (ImageCheckLayout) findViewById(R.id.main_check_view);
		mMainImageCheck.setLeftImage(R.drawable.morning_check_icon_flower_remind);
		mMainImageCheck.setTopImage(R.drawable.morning_check_icon_flower_heath);
		mMainImageCheck.setRightImage(R.drawable.morning_check_icon_flower_give);
		mMainImageCheck.setBottomImage(R.drawable.morning_check_icon_flower_back);
		mMainImageCheck.setOnImageListener(new ImageCheckLayout.OnImageClickListener() {
			@Override
			public void onImageClick(int which, View view) {
				// Left and bottom only record the status and swap in a second layout, so nothing
				// is posted until a reason is tapped there; top posts at once.
				switch (which) {
				case ImageCheckLayout.IMAGE_LEFT:// 提醒
					mStatus = "3";
					mMainImageCheck.setVisibility(View.GONE);
					mMainImageCheck.startAnimation(mHiddenAction);
					mRemindCheckLayout.setVisibility(View.VISIBLE);
					mRemindCheckLayout.startAnimation(mShowAction);
					break;
				case ImageCheckLayout.IMAGE_TOP:// 健康
					mStatus = "1";
					submit("");
					break;
				case ImageCheckLayout.IMAGE_RIGHT:// 给药
					mStatus = "2";
					// Opens another screen without posting; this one pauses meanwhile, so
					// mIsNeedPost is false until it resumes.
					DoseListDetailActivity.show(LifeTeacherMornCheckActivity.this, mDetail);
					break;
				case ImageCheckLayout.IMAGE_BOTTOM:// 返校
					mStatus = "4";
					mMainImageCheck.setVisibility(View.GONE);
					mMainImageCheck.startAnimation(mHiddenAction);
					mBackCheckLayout.setVisibility(View.VISIBLE);
					mBackCheckLayout.startAnimation(mShowAction);
					break;
				default:
					break;
				}
			}
		});
	}

	private void initBackCheckImg() {
		mBackCheckLayout = (ImageCheckLayout) findViewById(R.id.back_check_view);
		mBackCheckLayout.setLeftImage(R.drawable.morning_check_icon_flower_bad_rsby);
		mBackCheckLayout.setTopImage(R.drawable.morning_check_icon_flower_bad_gmyz);
		mBackCheckLayout.setRightImage(R.drawable.morning_check_icon_flower_bad_szkm);
		mBackCheckLayout.setBottomImage(R.drawable.morning_check_icon_flower_bad_qtyy);
		mBackCheckLayout.setOnImageListener(new ImageCheckLayout.OnImageClickListener() {
			@Override
			public void onImageClick(int which, View view) {
				// Each choice posts status "4", set by the main layout, with its reason text as
				// the remark.
				switch (which) {
				case ImageCheckLayout.IMAGE_LEFT:
					submit(getString(R.string.morn_remark_yscyby)) ;
					break;
				case ImageCheckLayout.IMAGE_TOP://过敏肿痛
					submit(getString(R.string.morn_remark_gmzzyz)) ;
					break;
				case ImageCheckLayout.IMAGE_RIGHT:
					submit(getString(R.string.morn_remark_szkyyz)) ;
					break;
				case ImageCheckLayout.IMAGE_BOTTOM://其他原因
					submit(getString(R.string.morn_remark_qtyy)) ;
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void initRemindCheckImg(){
		mRemindCheckLayout = (ImageCheckLayout) findViewById(R.id.remind_check_view);
		mRemindCheckLayout.setLeftImage(R.drawable.morning_check_icon_flower_clean);
		mRemindCheckLayout.setTopImage(R.drawable.morning_check_icon_flower_feel_down);
		mRemindCheckLayout.setRightImage(R.drawable.morning_check_icon_flower_recovery);
		mRemindCheckLayout.setBottomImage(R.drawable.morning_check_icon_flower_other_reasons);
		mRemindCheckLayout.setOnImageListener(new ImageCheckLayout.OnImageClickListener() {
			@Override
			public void onImageClick(int which, View view) {
				// Each choice posts status "3", set by the main layout, with its reason text as
				// the remark.
				switch (which) {
				case ImageCheckLayout.IMAGE_LEFT://卫生问题
					submit(getString(R.string.morn_remark_qjws)) ;
					break;
				case ImageCheckLayout.IMAGE_TOP://心情不好
					submit(getString(R.string.morn_remark_xqbh)) ;
					break;
				case ImageCheckLayout.IMAGE_RIGHT:
					submit(getString(R.string.morn_remark_dbcy)) ;
					break;
				case ImageCheckLayout.IMAGE_BOTTOM://其他原因
					submit(getString(R.string.morn_remark_qtyy)) ;
					break;
				default:
					break;
				}
			}
		});
	}

	// 提示信息
	private void setTopTips() {
		// Fills the format in the order all checks, back, care, pill, counted from the records
		// submit stores locally.
		String tips = String.format(getString(R.string.morn_check_top_tips),
				DbMornCheckUtil.getAllCheckNum(),
				DbMornCheckUtil.getCheckNum(DbMornCheckUtil.TYPE_BACK),
				DbMornCheckUtil.getCheckNum(DbMornCheckUtil.TYPE_CARE),
				DbMornCheckUtil.getCheckNum(DbMornCheckUtil.TYPE_PILL));
		mTopTips.setText(tips);
	}

	// 设置数据
	private void sutupData(DataItem dataItem) {
		// Parts are joined with one space: dateStr "A" and weekDay "B" give "A B", either one
		// missing is left out, and both missing give an empty subtitle.
		String subTitle = "";
		if (!TextUtils.isEmpty(dataItem.getString("dateStr"))) {
			subTitle += dataItem.getString("dateStr");
		}
		if (!TextUtils.isEmpty(dataItem.getString("weekDay"))) {
			subTitle += " " + dataItem.getString("weekDay");
		}
		titleView.setSubTitle(subTitle);
		setTopTips();
		mStudentDetailView.setupData(dataItem);
		// Starts counting before setupViews attaches the time-over listener, which happens right
		// after this returns.
		mMainImageCheck.getCountDownView().start();
	}

	// 发送数据
	private synchronized void submit(String remark) {
		// Both flags must allow it, so a later tap or timeout after the first post is dropped, as
		// is any call while paused.
		if (mIsNeedPost && !mIsPosting) {
			// One post per page: the screen closes when it finishes. The status posted is the
			// one recorded locally.
			mIsPosting = true;
			// Captured so the callback records the status that was posted even if mStatus changes
			// while the task runs.
			final String status = mStatus;
			new UpdateMornByHealthTask(mDetail.getString("studentId"), status,
					mDetail.getString("classId"), remark, new TaskCallBack() {
						@Override
						public void onTaskFinished(DataResult result) {
							// The server message is shown whether the post succeeded or failed.
							Tips.showTips(result.message);
							// A failed post records nothing.
							if (!result.hasError && !TextUtils.isEmpty(status)) {
								switch (status) {
								case "1":// 健康
									DbMornCheckUtil.setStudentCheckStatus(
											mDetail.getString("studentId"),
											DbMornCheckUtil.TYPE_HEALTH);
									break;
								case "2":// 给药
									DbMornCheckUtil.setStudentCheckStatus(
											mDetail.getString("studentId"),
											DbMornCheckUtil.TYPE_PILL);
									break;
								case "3":// 关怀
									DbMornCheckUtil.setStudentCheckStatus(
											mDetail.getString("studentId"),
											DbMornCheckUtil.TYPE_CARE);
									break;
								case "4":// 返校
									DbMornCheckUtil.setStudentCheckStatus(
											mDetail.getString("studentId"),
											DbMornCheckUtil.TYPE_BACK);
									break;
								default:
									break;
								}
							}
							// The screen closes after success and failure alike, which ends the
							// single post this page allows.
							finish();
						}
					}).execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting is allowed again when the screen returns, for example from the dose screen.
		mIsNeedPost = true;
	}

	@Override
	protected void onPause() {
		// Blocks posting as soon as the screen loses focus, so a countdown firing in the
		// background sends nothing.
		mIsNeedPost = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Stays false when stopped; only onResume sets it back to true.
		mIsNeedPost = false;
		super.onStop();
	}

}
