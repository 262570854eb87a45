/*
 * A full-screen popup that offers one courseware item for download, then replaces the offer panel
 * with a success or failure panel. Tapping the download button runs GetDownloadCoursewareTask with
 * the item's id. The result decides which panel is shown and whether the success flag is set. The
 * backdrop and the three close-type buttons all report that flag through OnClickBackListener.exit.
 * The class itself never calls dismiss, so closing the popup is left to whoever receives the
 * callback.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiHtml;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;

/**
 * Description: 课件下载提示框
 */
public class CoursewareDownPopupWindow extends PopupWindow {

	/**
	 * Receives whether a download has succeeded while this popup was open.
	 */
	public interface OnClickBackListener {
		void exit(Boolean downSuccess);
	}

	private TextView mTextViewDown;
	private TextView mTextViewCancel;
	private TextView mTextViewSucceed;
	private TextView mTextViewRuleCancel;
	private TextView mTextViewRule;
	private LinearLayout mLinearLayoutDown;
	private LinearLayout mLinearLayoutSucceed;
	private LinearLayout mLinearLayoutFail;
	private RelativeLayout mRelativeLayout;
	private View mBackView = null;
	private String mWareId;
	protected Context mContext;
	/**
	 * Starts false and is set true only by a successful download result. Nothing here resets it,
	 * so any close after a success still reports true.
	 */
	private Boolean mIsDownloadSuccess = false;
	private OnClickBackListener mClickBackListener;

	public void setmClickBackListener(OnClickBackListener mClickBackListener) {
		this.mClickBackListener = mClickBackListener;
	}

	/**
	 * The id is assigned after the chained constructors have already wired the listeners. This
	 * still works because the download listener reads mWareId only when it is tapped.
	 */
	public CoursewareDownPopupWindow(Context context, String wareID) {
		this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mWareId = wareID;
	}

	public CoursewareDownPopupWindow(Context context, int width, int height) {
		this(context, width, height, R.layout.courseware_download_integral);
	}

	public CoursewareDownPopupWindow(Context context, int width, int height, int layoutID) {
		super();
		mContext = context;
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.setWidth(width);
		this.setHeight(height);
		// Color.alpha(0) evaluates to 0, so the background is fully transparent. A background
		// drawable is set so the window can react to touches outside it.
		this.setBackgroundDrawable(new ColorDrawable(Color.alpha(0)));
		// The layout is inflated with a null parent, so its root layout attributes are not
		// applied. The size comes from the setWidth and setHeight calls instead.
		this.setContentView(LayoutInflater.from(mContext).inflate(layoutID, null));
		setupViews();
	}

	protected void setupViews() {
		mRelativeLayout = (RelativeLayout) this.getContentView().findViewById(R.id.relativelayout_all);
		mTextViewSucceed = (TextView) this.getContentView().findViewById(R.id.courseware_down_close);
		mTextViewRuleCancel = (TextView) this.getContentView().findViewById(R.id.courseware_down_cancel_fail);
		mTextViewRule = (TextView) this.getContentView().findViewById(R.id.download_integral_rule);
		mLinearLayoutFail = (LinearLayout) this.getContentView().findViewById(R.id.linearlayout_integral_fail);
		mLinearLayoutDown = (LinearLayout) this.getContentView().findViewById(R.id.linearlayout_down);
		mTextViewCancel = (TextView) this.getContentView().findViewById(R.id.courseware_down_cancel);
		mTextViewDown = (TextView) this.getContentView().findViewById(R.id.download_integral_down);
		mLinearLayoutSucceed = (LinearLayout) this.getContentView().findViewById(R.id.linearlayou_succeed);
		mBackView = this.getContentView().findViewById(R.id.back_view);

		mBackView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mClickBackListener != null) {
					mClickBackListener.exit(mIsDownloadSuccess);
				}
			}
		});

		mTextViewDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// GetDownloadCoursewareTask reads the id from its first execute argument.
				new GetDownloadCoursewareTask(new TaskCallBack() {

					@Override
					public void onTaskFinished(DataResult dataResult) {
						// Any result without hasError counts as success. In both cases the offer
						// panel becomes INVISIBLE, which keeps its space, and the matching notice
						// panel is shown.
						if (!dataResult.hasError) {
							mIsDownloadSuccess = true;
							mLinearLayoutDown.setVisibility(View.INVISIBLE);
							mLinearLayoutSucceed.setVisibility(View.VISIBLE);
						} else {
							mLinearLayoutDown.setVisibility(View.INVISIBLE);
							mLinearLayoutFail.setVisibility(View.VISIBLE);

						}

					}
				}).execute(mWareId);
			}
		});

		mTextViewSucceed.setOnClickListener(mClickListener);

		mTextViewCancel.setOnClickListener(mClickListener);

		mTextViewRuleCancel.setOnClickListener(mClickListener);

		mTextViewRule.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the points-rules page on whichever activity is in front, and does nothing
				// if none is reported.
				Activity currentActivity = AppActivities.getCurrentActivity();
				if (currentActivity != null) {
					ShowWebPageActivity.showWebPage(currentActivity, "积分规则", ApiHtml.getHtmlIntegralRulesUrl());
				}
			}
		});

		// An empty listener makes this layout clickable, so taps on it are consumed here instead
		// of passing to views beneath it.
		mRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Shared by the success-close button and both cancel buttons. Like the backdrop, it only
	 * reports the current success flag.
	 */
	OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mClickBackListener != null) {
				mClickBackListener.exit(mIsDownloadSuccess);
			}
		}
	};

	/**
	 * Centers the popup over the window that holds the given view, with zero offsets.
	 */
	public void showATopDropDown(@NonNull View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		this.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * These overrides only delegate to PopupWindow.
	 */
	@Override
	public void showAsDropDown(@NonNull View anchor, int xoff, int yoff, int gravity) {
		super.showAsDropDown(anchor, xoff, yoff, gravity);
	}

	@Override
	public void showAsDropDown(@NonNull View anchor) {
		super.showAsDropDown(anchor);
	}

	@Override
	public void showAsDropDown(@NonNull View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
	}

	@Override
	public void showAtLocation(@NonNull View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

}
