/*
 * The constructor inflates the layout and wires both the back button and the loading view's error
 * tap; showCourseDetailView, setRefresh and onResume all end in load. load fetches the course on a
 * background SilentTask, then either shows the error, which retries on a tap, or fills the text
 * fields and reveals the content. mCourseId and mCourseName are shared between the load and the
 * back button's report.
 */
package com.zalvoria.libsv2.page.course;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.api.ApiRecruit;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.widget.LoadingTextView;

/**
 * A course's details as its buyers see them, loaded from the server (recruit/getCourseInfo). In a
 * preview the title bar is hidden; otherwise its back reports Done with isFinish.
 */
public class CourseDetailView extends LinearLayout {

	/**
	 * Only the back button calls Done here, and it sets isFinish alone of the flags.
	 */
	public interface OnClickDoneListener {
		void Done(boolean isPraise, boolean isBuy, boolean isComment, boolean isFinish,
				  boolean isClickToOtherCourse, String id, String courseName);
	}

	private final TopTitleView mTitleView;
	private final LoadingTextView mLoading;
	private final View mContent;
	private OnClickDoneListener mListener;
	private String mCourseId;
	private String mCourseName;
	/**
	 * Set after the first successful load; onResume reloads only from then on.
	 */
	private boolean mLoaded;

	public CourseDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.libsv2_course_detail_view, this, true);
		mTitleView = (TopTitleView) findViewById(R.id.course_detail_title_view);
		mTitleView.getGoBackButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Reports the course name from the last successful load, which may differ from
					// the one passed in.
					mListener.Done(false, false, false, true, false, mCourseId, mCourseName);
				}
			}
		});
		mLoading = (LoadingTextView) findViewById(R.id.loading_textview);
		mLoading.setOnErrorClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		mContent = findViewById(R.id.course_detail_content);
	}

	public void setOnClickPraiseDoneListener(OnClickDoneListener listener) {
		mListener = listener;
	}

	public void showCourseDetailView(String courseId, String courseName, boolean isPreview) {
		mCourseId = courseId;
		mCourseName = courseName;
		mTitleView.setVisibility(isPreview ? GONE : VISIBLE);
		// An empty or null name falls back to the generic title "课程详情".
		mTitleView.setTitle(TextUtils.isEmpty(courseName) ? "课程详情" : courseName);
		load();
	}

	/** Shows the course again, as it now is on the server. */
	public void setRefresh(String courseId) {
		// Keeps the title bar and its title as they were; only the id changes.
		mCourseId = courseId;
		load();
	}

	/** Back on the screen: the details may have changed meanwhile. */
	public void onResume() {
		if (mLoaded) {
			load();
		}
	}

	private void load() {
		mLoading.showLoadingText();
		new SilentTask() {
			@Override
			protected DataResult doInBackground(String... params) {
				return ApiRecruit.getCourseInfo(mCourseId);
			}

			@Override
			protected void onTaskFinished(DataResult result) {
				if (result.hasError) {
					// The content is hidden so that stale details do not show beside the error;
					// tapping the error calls load again.
					mContent.setVisibility(GONE);
					mLoading.showErrorText(result.message);
					return;
				}
				DataItem course = result.detailinfo;
				mCourseName = course.getString("title");
				setText(R.id.course_detail_name, mCourseName);
				setText(R.id.course_detail_branch, course.getString("branchName"));
				// Business and category names are joined with one space.
				setText(R.id.course_detail_category, course.getString("businessName") + " " + course.getString("categoryName"));
				setText(R.id.course_detail_price, course.getString("price"));
				setText(R.id.course_detail_class_hour, course.getString("classHour"));
				// Only the string "1" means free trial lessons; any other value, including none,
				// shows the no-trial text.
				setText(R.id.course_detail_audition, "1".equals(course.getString("tryAudition")) ? "可免费试听" : "不可试听");
				setText(R.id.course_detail_address, course.getString("address"));
				setText(R.id.course_detail_phone, course.getString("phone"));
				setText(R.id.course_detail_desc, course.getString("courseDesc"));
				setText(R.id.course_detail_remark, course.getString("remark"));
				mLoaded = true;
				mLoading.hide();
				mContent.setVisibility(VISIBLE);
			}
		}.execute();
	}

	/**
	 * Looks the TextView up by id inside this view on each call.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
