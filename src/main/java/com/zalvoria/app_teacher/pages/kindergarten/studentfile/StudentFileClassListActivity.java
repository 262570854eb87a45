/*
 * Shows the classes of one school in a grid and, when a class is tapped, opens one of several
 * class pages chosen by flags passed at launch. The two static helpers put the school id and the
 * flags into the Intent extras, onInitParams reads them back, and setupViews builds the grid,
 * whose loader fetches the class list for that school. A static refresh flag, set through
 * setPageNeedRefresh, makes the next onResume reload the grid once.
 */
package com.zalvoria.app_teacher.pages.kindergarten.studentfile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiStudentInfo;
import com.zalvoria.app_teacher.pages.kindergarten.log.LogStudentListActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.TableMoneyActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher.HeadTeacherMornCheckHomeActivity;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiPlan;
import com.zalvoria.libsv2.page.classcircle.ClassCircleHomeActivity;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.widget.LoadingTextView;

public class StudentFileClassListActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

	private DataGridView mGridView = null;
	private String mSchoolId;
	private boolean mIsGrowthLog = false;
	private boolean mIsTimeTable = false;
	private boolean mIsMorningCheck = false;
	private boolean mIsTableMoney = false;
	private boolean mIsClassCircle = false;
	/**
	 * Static so other pages can ask for a reload without holding this activity. Every instance
	 * shares it, and the first onResume after it is set clears it.
	 */
	private static boolean mIsRefresh = false;

	// 成长日志跳转
	public static void showStudentFileClassListActivity(Activity activity, String schoolId, boolean isGrowthLog, boolean isTimeTable, boolean isMorningCheck, boolean isTableMoney) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("schoolId", schoolId);
		bundle.putBoolean("isGrowthLog", isGrowthLog);
		bundle.putBoolean("isTimeTable", isTimeTable);
		bundle.putBoolean("isMorningCheck", isMorningCheck);
		// The key here is "mIsTableMoney", not "isTableMoney". onInitParams reads the same key, so
		// both must change together.
		bundle.putBoolean("mIsTableMoney", isTableMoney);
		intent.putExtras(bundle);
		intent.setClass(activity, StudentFileClassListActivity.class);
		activity.startActivity(intent);
	}

	// 班级圈跳转
	public static void showStudentFileClassListActivity(Activity activity, String schoolId, boolean isClassCircle) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("schoolId", schoolId);
		// Only the class circle flag is set. The other flags read back as false because
		// Bundle.getBoolean returns false for absent keys, so a tap opens the class circle.
		bundle.putBoolean("isClassCircle", isClassCircle);
		intent.putExtras(bundle);
		intent.setClass(activity, StudentFileClassListActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mSchoolId = bundle.getString("schoolId");
		mIsGrowthLog = bundle.getBoolean("isGrowthLog");
		mIsTimeTable = bundle.getBoolean("isTimeTable");
		mIsMorningCheck = bundle.getBoolean("isMorningCheck");
		mIsTableMoney = bundle.getBoolean("mIsTableMoney");
		mIsClassCircle = bundle.getBoolean("isClassCircle");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.student_file_class_list_activity);

		final LoadingTextView loadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
		loadingTextView.showLoadingText();

		TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
		titleView.setTitle("选择班级");
		titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mGridView = (DataGridView) findViewById(R.id.student_file_class_list_gridview);
		mGridView.setDataCellClass(ClassListDataCell.class);
		// A ColorDrawable with color 0 is fully transparent, so tapped cells show no highlight.
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setScrollEnable(true);
		mGridView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				final DataResult result = ApiStudentInfo.getClassList(mSchoolId);
				// Hiding the loading text and showing an error tip are posted to the grid view so
				// they run on the UI thread. The result is still returned to the grid even when
				// hasError is set.
				mGridView.post(new Runnable() {
					@Override
					public void run() {
						loadingTextView.hide();
						if (result.hasError) {
							Tips.showTips(result.message);
						}
					}
				});
				return result;
			}
		}, true);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared before reloading, so one setPageNeedRefresh call causes one reload.
		// The null check skips the reload when the grid has not been created.
		if (mIsRefresh) {
			mIsRefresh = false;
			if (mGridView != null) {
				mGridView.refreshData();
			}
		}

	}

	public static void setPageNeedRefresh() {
		mIsRefresh = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mGridView) {
			DataItem item = mGridView.getDataItem(position);
			String classId = item.getString("id");

			// Flags are checked in a fixed order and the first true one wins. For example,
			// launched with isGrowthLog and isTimeTable both true, a tap opens the weekly plan
			// page; with no flag set it opens the class detail page with the school id, class id
			// and name.
			if (mIsTimeTable) {
				ShowWebPageActivity.showWebPage(this, "教学计划", ApiPlan.getWeeklyPlan(classId, null));
			} else if (mIsGrowthLog) {
				LogStudentListActivity.showLogStudentListActivity(this, classId);
			} else if (mIsMorningCheck) {
				HeadTeacherMornCheckHomeActivity.show(this, classId);
			} else if (mIsTableMoney) {
				TableMoneyActivity.show(this, classId);
			} else if (mIsClassCircle) {
				// 打开班级圈
				ClassCircleHomeActivity.show(this, classId);
			} else {
				StudentFileClassDetailActivity.showStudentFileClassDetailActivity(this, mSchoolId, classId, item.getString("name"));
			}
		}
	}

	/**
	 * 班级列表cell
	 */
	private class ClassListDataCell extends DataCell {
		private TextView mTitle = null;
		private TextView mNum = null;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.student_file_class_list_item;
		}

		@Override
		public void bindView() {
			mTitle = (TextView) findViewById(R.id.item_title);
			mNum = (TextView) findViewById(R.id.item_count);
		}

		@Override
		public void bindData() {
			mTitle.setText(mDetail.getString("name"));
			// The row shows the item's "count" field inside the label, so a count of 25 displays
			// as "( 25人 )".
			mNum.setText("( " + mDetail.getString("count") + "人 )");
		}
	}
}
