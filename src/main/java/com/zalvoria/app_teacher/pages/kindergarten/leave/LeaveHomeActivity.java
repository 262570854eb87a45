/*
 * Lists leave requests in two tabs, unhandled and handled, with batch approve and reject for the
 * unhandled ones. Each list has a DataLoader that calls ApiLeave.getLeaveListForOrg with 0 or 1.
 * The unhandled loader also stores its result in the static mData. Row checkboxes, the select-all
 * box and getLeaveIds all read and write the "checked" flag on mData's items. A batch action joins
 * the checked ids, sends ApprovalLeaveTask, resets select-all and reloads both lists.
 * LeaveDetailActivity sets mDataNeedRefresh so that onResume reloads once when the user returns.
 */
package com.zalvoria.app_teacher.pages.kindergarten.leave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.leave.util.ApprovalLeaveTask;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.BaseTabBar;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiLeave;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class LeaveHomeActivity extends KwbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Static so LeaveDetailActivity can set it without an instance; onResume clears it before
	 * reloading, so each set triggers one refresh.
	 */
	private static boolean mDataNeedRefresh = false;
	/**
	 * Static and shared across instances. It is replaced on each successful unhandled load and on
	 * each row checkbox toggle, and getLeaveIds reads it.
	 */
	private static DataResult mData = new DataResult();
	private DataListView mNotHandleListview = null;
	private DataListView mHasHandleListview = null;
	private LinearLayout mOptionLayout = null;
	private TextView mApproval;
	private ImageView mAllCheckImg = null;
	private TextView mRejectText = null;
	/**
	 * Mirrors the select-all image; setAllCheckImageStyle and the select-all click keep the two in
	 * step.
	 */
	private Boolean mIsAllSelected = false;

	public static void show(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, LeaveHomeActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle params) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mDataNeedRefresh) {
			mDataNeedRefresh = false;
			setRefresh();
		}
	}

	public static void setDataNeedRefresh() {
		mDataNeedRefresh = true;
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.teacher_leave_activity);
		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		topTitleView.setTitle(getString(R.string.garten_module_ask_for_leave));
		topTitleView.getGoBackButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mOptionLayout = (LinearLayout) findViewById(R.id.option_layout);// 审批、驳回按钮布局
		// 初始化tab bar
		BaseTabBar tabBar = (BaseTabBar) findViewById(R.id.tab_bar);
		// Tab 0 is the unhandled list and tab 1 the handled list. Only tab 0 shows the batch bar,
		// since handled rows hide their checkbox.
		BaseTabBar.with(this).addTab("未处理")
				.addTab("已处理")
				.setOnItemClickListener(
						new BaseTabBar.OnItemClickListener() {
							@Override
							public void onItemClick(BaseTabBar tabBar,
									BaseTabBar.BaseTabBarItem item, int position) {

								switch (position) {
								case 0:
									mOptionLayout.setVisibility(View.VISIBLE);
									selectListView(mNotHandleListview);
									break;
								case 1:
									mOptionLayout.setVisibility(View.GONE);
									selectListView(mHasHandleListview);
									break;
								default:
									break;
								}
							}
						}).into(tabBar);
		// 批量操作部分
		mApproval = (TextView) findViewById(R.id.approval_text);
		mApproval.setOnClickListener(this);

		mRejectText = (TextView) findViewById(R.id.reject_text);
		mRejectText.setOnClickListener(this);

		mAllCheckImg = (ImageView) findViewById(R.id.all_checked_img);// 全选框
		mAllCheckImg.setOnClickListener(this);

		initListView();
	}

	private void initListView() {
		mNotHandleListview = (DataListView) findViewById(R.id.not_handle_listview);
		mNotHandleListview.setDataCellClass(LeaveHandleCell.class);
		mNotHandleListview.setScrollEnable(true);
		mNotHandleListview.setDataLoader(new DataLoader() {

			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt,
					int pageSize) {
				// Argument 0 asks for unhandled requests. pageAt and pageSize are ignored, so each
				// fetch returns the whole list.
				DataResult result = ApiLeave.getLeaveListForOrg(0);
				if (!result.hasError) {
					if (TextUtils.isEmpty(result.message)) {
						result.message = "暂时没有未处理的请假单";
					}
					// Only a successful load replaces mData, so after a failed reload the batch
					// buttons still act on the previous list.
					mData = result;
				}

				return result;
			}
		}, true);

		mNotHandleListview.setOnItemClickListener(this);

		mHasHandleListview = (DataListView) findViewById(R.id.has_handle_listview);
		mHasHandleListview.setDataCellClass(LeaveHasHandledCell.class);
		mHasHandleListview.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt,
					int pageSize) {
				return ApiLeave.getLeaveListForOrg(1);
			}
		}, true);
		mHasHandleListview.setOnItemClickListener(this);
	}

	/**
	 * Each list is null-checked, so a call before initListView has run does nothing.
	 */
	public void setRefresh() {
		if (mNotHandleListview != null) {
			mNotHandleListview.refreshData();
		}
		if (mHasHandleListview != null) {
			mHasHandleListview.refreshData();
		}
	}

	/**
	 * Hides every list except the given one, then shows it, so exactly one of the two is visible.
	 */
	public void selectListView(DataListView listiview) {
		setViewInVisibile(mNotHandleListview, listiview);
		setViewInVisibile(mHasHandleListview, listiview);

		listiview.setVisibility(View.VISIBLE);
	}

	private void setViewInVisibile(View parentview, View childview) {
		if (parentview != childview) {
			parentview.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets "checked" on every item to the given value and returns the same object for setupData;
	 * null stays null.
	 */
	private DataResult setAllStatus(DataResult data, Boolean checked) {// 选择所有项或者全部不选时调用
		if (data != null) {
			data.setAllItemsToBooleanValue("checked", checked);
		} else {
			data = null;
		}

		return data;
	}

	/**
	 * Decides the select-all image. When select-all is off, it returns true only if every item is
	 * checked: 3 of 3 gives true, 2 of 3 gives false, and an empty list gives true. When
	 * select-all is on, every path returns false. Null data gives false.
	 */
	private Boolean setIsAllChecked(DataResult data, Boolean isAllChecked) {
		Boolean isAllChe = false;
		if (data != null) {
			if (!isAllChecked) {
				isAllChe = true;
				for (int i = 0; i < data.getItemsCount(); i++) {
					if (!data.getItem(i).getBool("checked")) {
						isAllChe = false;
					}
				}
			} else {
				for (int i = 0; i < data.getItemsCount(); i++) {
					if (!data.getItem(i).getBool("checked")) {
						return false;
					}
				}
			}
		}

		return isAllChe;
	}

	/**
	 * Sets the flag and the image together so they cannot disagree.
	 */
	private void setAllCheckImageStyle(Boolean isChecked) {
		if (isChecked) {
			mIsAllSelected = true;
			mAllCheckImg.setImageResource(R.drawable.common_checkbox_style_checked);
		} else {
			mIsAllSelected = false;
			mAllCheckImg.setImageResource(R.drawable.common_checkbox_style_unchecked);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == mRejectText) {
			// An empty id string means no item is checked or mData holds no items.
			if (TextUtils.isEmpty(getLeaveIds(mData))) {
				Tips.showTips("请勾选需要处理的假条");
			} else {
				// Code 3 rejects; getLeaveIds is rebuilt here from the same unchanged selection.
				new ApprovalLeaveTask(getLeaveIds(mData), 3,
						new TaskCallBack() {

							@Override
							public void onTaskFinished(DataResult result) {
								// The reloaded rows come unchecked, and so does select-all.
								setAllCheckImageStyle(false);
								setRefresh();
							}
						}).execute();
			}
		} else if (view == mApproval) {
			if (TextUtils.isEmpty(getLeaveIds(mData))) {
				Tips.showTips("请勾选需要处理的假条");
			} else {
				// Code 2 approves the checked requests.
				new ApprovalLeaveTask(getLeaveIds(mData), 2,
						new TaskCallBack() {

							@Override
							public void onTaskFinished(DataResult result) {
								// The reloaded rows come unchecked, and so does select-all.
								setAllCheckImageStyle(false);
								setRefresh();
							}
						}).execute();
			}
		} else if (view == mAllCheckImg) {
			// Flips select-all, writes the new value into every item of mData and hands the list
			// back to the unhandled view so all rows redraw their checkboxes.
			if (mIsAllSelected) {
				mIsAllSelected = false;
				mAllCheckImg.setImageResource(R.drawable.common_checkbox_style_unchecked);
				mNotHandleListview.setupData(setAllStatus(mData, mIsAllSelected));
			} else {
				mIsAllSelected = true;
				mAllCheckImg.setImageResource(R.drawable.common_checkbox_style_checked);
				mNotHandleListview.setupData(setAllStatus(mData, mIsAllSelected));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes 0 for an unhandled row so the detail screen offers approve/reject, and 1 for a
		// handled row so it shows the status instead.
		if (parent == mNotHandleListview) {
			DataItem dataitem = mNotHandleListview.getDataItem(position);
			if (dataitem != null) {
				LeaveDetailActivity.show(this,
						dataitem.getString("id"), 0);
			}
		} else if (parent == mHasHandleListview) {
			DataItem dataitem = mHasHandleListview.getDataItem(position);
			if (dataitem != null) {
				LeaveDetailActivity.show(this,
						dataitem.getString("id"), 1);
			}

		}
	}

	/**
	 * Joins the ids of checked items with commas in list order, e.g. ids 11, 12 and 13 with 11 and
	 * 13 checked give "11,13". The first id goes in without a separator because the string is
	 * still empty.
	 */
	private String getLeaveIds(DataResult data) {
		String idstr = "";
		if (data != null) {
			for (int i = 0; i < data.getItemsCount(); i++) {
				if (data.getItem(i).getBool("checked")) {
					if (TextUtils.isEmpty(idstr)) {
						idstr = idstr + data.getItem(i).getString("id");
					} else {
						idstr = idstr + "," + data.getItem(i).getString("id");
					}
				}
			}
		}

		return idstr;
	}

	/**
	 * An inner class, so the checkbox handler can reach the activity's select-all state, its lists
	 * and mData.
	 */
	public class LeaveHandleCell extends DataCell {
		private TextView mTitle;
		private RelativeLayout mCheckedLayout;
		private ImageView mCheckImg;
		private TextView mValue;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.leave_not_handle_arrow_item;
		}

		@Override
		public void bindView() {
			mTitle = (TextView) findViewById(R.id.item_title);
			mCheckedLayout = (RelativeLayout) findViewById(R.id.checkbox_layout);
			mCheckImg = (ImageView) findViewById(R.id.item_check_icon);
			mValue = (TextView) findViewById(R.id.item_value);

			// Only taps on the checkbox area toggle the item; taps elsewhere on the row go to
			// onItemClick and open the detail screen.
			mCheckedLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDetail.getBool("checked")) {
						mDetail.setBool("checked", false);
						mCheckImg.setImageResource(R.drawable.common_checkbox_style_unchecked);
					} else {
						mDetail.setBool("checked", true);
						mCheckImg.setImageResource(R.drawable.common_checkbox_style_checked);
					}
					// After the flip, select-all is recomputed from the whole list, and the list
					// is stored as mData so the batch ids include this change.
					setAllCheckImageStyle(setIsAllChecked(
							mNotHandleListview.getDataList(), mIsAllSelected));
					mData = mNotHandleListview.getDataList();
				}
			});

		}

		@Override
		public void bindData() {
			// The icon is set from the item's flag in both branches on every bind, so it always
			// matches the item.
			if (mDetail.getBool("checked")) {
				mCheckImg.setImageResource(R.drawable.common_checkbox_style_checked);
			} else {
				mCheckImg.setImageResource(R.drawable.common_checkbox_style_unchecked);
			}
			// 姓名
			if (!TextUtils.isEmpty(mDetail.getString("childName"))) {
				mTitle.setText(mDetail.getString("childName"));
			}
			// 事假类型
			if (!TextUtils.isEmpty(mDetail.getString("typeStr"))) {
				mValue.setText(mDetail.getString("typeStr"));
			}

		}

	}

	/**
	 * Uses the same row layout as the unhandled list but hides the checkbox icon.
	 */
	public class LeaveHasHandledCell extends DataCell {
		private TextView mTitle;
		private ImageView mCheckImg;
		private TextView mValue;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.leave_not_handle_arrow_item;
		}

		@Override
		public void bindView() {
			mTitle = (TextView) findViewById(R.id.item_title);
			mCheckImg = (ImageView) findViewById(R.id.item_check_icon);
			mValue = (TextView) findViewById(R.id.item_value);
			mCheckImg.setVisibility(View.GONE);

		}

		@Override
		public void bindData() {

			// 姓名
			if (!TextUtils.isEmpty(mDetail.getString("childName"))) {
				mTitle.setText(mDetail.getString("childName"));
			}
			// 审批状态
			if (!TextUtils.isEmpty(mDetail.getString("statusStr"))) {
				mValue.setText(mDetail.getString("statusStr"));
			}
			// 状态颜色
			if (!TextUtils.isEmpty(mDetail.getString("status"))) {
				setLeaveStatus(mDetail.getInt("status"));
			}

		}

		/**
		 * Unlike the detail screen's version, an unknown status hides the status text instead of
		 * leaving it as it was.
		 */
		private void setLeaveStatus(int status) {// 1：待审核 2：审核通过 3：审核未通过 4：取消
			if (status == 1) {
				mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.vacation_type_need_check));
				mValue.setVisibility(View.VISIBLE);
			} else if (status == 2) {
				mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.vacation_type_approved));
				mValue.setVisibility(View.VISIBLE);
			} else if (status == 3) {
				mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.vacation_type_not_approved));
				mValue.setVisibility(View.VISIBLE);
			} else if (status == 4) {
				mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.vacation_type_not_has_cancel));
				mValue.setVisibility(View.VISIBLE);
			} else {
				mValue.setVisibility(View.GONE);
			}
		}
	}
}
