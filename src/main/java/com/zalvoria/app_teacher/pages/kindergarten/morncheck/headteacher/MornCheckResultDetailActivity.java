/*
 * Shows one class's morning-check results as six lists, one per status, switched by a six-tab bar.
 * show starts the screen with a class id in the intent extras, and onInitParams reads it back.
 * setupViews then builds the lists in initListView before wiring the tabs, because the tab
 * listener and the final selectListView call use the list fields. Each list's loader fetches from
 * ApiMorncheck with the stored class id and that list's status constant, then fills empty-state
 * text and per-item fields that the shared cell selector renders. Only one list is visible at a
 * time.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiMorncheck;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.cell.MornCheckResultDeatilCellSelector;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.BaseTabBar;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class MornCheckResultDetailActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Set by onInitParams and read by every loader at fetch time, so it must be in place before
	 * any list loads.
	 */
	private String mClassId;
	/**
	 * Status constant of the visible tab; it starts at NON_ARRIVAL to match the first list shown
	 * in setupViews.
	 */
	private int mCurrentTag = NON_ARRIVAL;

	/**
	 * Status codes sent to ApiMorncheck and written as strings into each item's status field;
	 * their numeric order differs from the tab order.
	 */
	public static final int NON_ARRIVAL = 0;
	public static final int HEALTH = 1;
	public static final int DOSE = 2;
	public static final int OBSERVE = 3;
	public static final int RETURN_BACK = 4;
	public static final int ASK_FOR_LEAVE = 5;

	private DataListView mNonArrivalList;
	private DataListView mReturnBackList;
	private DataListView mAskForLeaveList;
	private DataListView mDoseList;
	private DataListView mObserveList;
	private DataListView mHealthList;
	
	/**
	 * Builds an explicit intent carrying classId under the same key that onInitParams reads;
	 * changing one key without the other leaves mClassId null.
	 */
	public static void show(Activity act,String classId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", classId);
		intent.putExtras(bundle);
		intent.setClass(act, MornCheckResultDetailActivity.class);
		act.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle savedInstanceState) {
		mClassId = savedInstanceState.getString("classId");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.morn_check_result_detail_activity);
		TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
		titleView.setTitle("班级详情");
		titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Must run before the tab bar is wired, since the listener and the selectListView call
		// below dereference the list fields.
		initListView();
		BaseTabBar mTabBar = (BaseTabBar) findViewById(R.id.tab_bar);
		BaseTabBar.with(this)
			.addTab("未到")
			.addTab("劝回")
			.addTab("请假")
			.addTab("给药")
			.addTab("观察")
			.addTab("健康")
			.setOnItemClickListener(new BaseTabBar.OnItemClickListener() {
				
				@Override
				public void onItemClick(BaseTabBar tabBar, BaseTabBar.BaseTabBarItem tabBarItem, int position) {
					// Maps tab position to list and status; positions follow the addTab order, not
					// the constant values. For example, position 2 picks mAskForLeaveList with
					// ASK_FOR_LEAVE (5), and position 5 picks mHealthList with HEALTH (1).
					switch (position) {
					case 5:
						selectListView(mHealthList, HEALTH);
						break;
					case 4:
						selectListView(mObserveList, OBSERVE);
						break;
					case 3:
						selectListView(mDoseList, DOSE);
						break;
					case 2:
						selectListView(mAskForLeaveList, ASK_FOR_LEAVE);
						break;
					case 1:
						selectListView(mReturnBackList, RETURN_BACK);
						break;
					case 0:
						selectListView(mNonArrivalList, NON_ARRIVAL);
						break;
					}
				}
			})
			.into(mTabBar);
		
		// Shows the first tab's list on entry, so only one of the six is visible before any tab is
		// tapped.
		selectListView(mNonArrivalList, NON_ARRIVAL);
	}

	/**
	 * Hides every list except the given one, then makes that one visible; the flag is only
	 * recorded, so a mismatched pair still shows the passed list.
	 */
	public void selectListView(DataListView listView,int flag) {
		mCurrentTag = flag;
		setViewInVisibile(mNonArrivalList, listView);
		setViewInVisibile(mReturnBackList, listView);
		setViewInVisibile(mAskForLeaveList, listView);
		setViewInVisibile(mDoseList, listView);
		setViewInVisibile(mObserveList, listView);
		setViewInVisibile(mHealthList, listView);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Compares by reference, so only the exact instance passed as shownList is left untouched.
	 */
	private void setViewInVisibile(View listView, View shownList) {
		if (listView != shownList) {
			listView.setVisibility(View.GONE);
		}
	}

	private void initListView() {
		mNonArrivalList = (DataListView) findViewById(R.id.morn_check_detail_non_arrival_list);
		mNonArrivalList.setDataCellSelector(new MornCheckResultDeatilCellSelector());
		mNonArrivalList.setSelector(R.color.transparent);
		// The same setup is repeated for each list: the shared cell selector, a transparent
		// selector, scrolling turned off, and this activity as item click listener.
		mNonArrivalList.setScrollEnable(false);
		mNonArrivalList.setOnItemClickListener(this);
		mNonArrivalList.setDataLoader(new DataLoader() {

			@Override
			public DataResult fetchData(DataAdapter dataAdapter, int fetchIndex, int eachPageCount) {
				// Each loader ignores fetchIndex and eachPageCount and requests the whole list for
				// the class and this status.
				DataResult result = ApiMorncheck.getMornExaminaList(mClassId, NON_ARRIVAL);
				// Supplies empty-state text only when the API left the message empty, so a message
				// from the API is kept.
				if (TextUtils.isEmpty(result.message)) {
					result.message = "没有人员未到";
				}
				// Stamps every item with this list's status as a string, here "0"; each other
				// loader writes its own code.
				result.setAllItemsToStringValue("status", String.valueOf(NON_ARRIVAL));
				return result;
			}
		}, true);
		
		mReturnBackList = (DataListView) findViewById(R.id.morn_check_detail_return_back_list);
		mReturnBackList.setDataCellSelector(new MornCheckResultDeatilCellSelector());
		mReturnBackList.setScrollEnable(false);
		mReturnBackList.setSelector(R.color.transparent);
		mReturnBackList.setOnItemClickListener(this);
		mReturnBackList.setDataLoader(new DataLoader() {
			
			@Override
			public DataResult fetchData(DataAdapter dataAdapter, int fetchIndex, int eachPageCount) {
				DataResult result = ApiMorncheck.getMornExaminaList(mClassId, RETURN_BACK);
				if(TextUtils.isEmpty(result.message)){
					result.message = "没有人员被劝回";
				}
				result.setAllItemsToStringValue("status", String.valueOf(RETURN_BACK));
				// Rows of this list also get a reasonTitle label and a call to
				// syncItemsDataFromKey with remark and reasonContent. The observe list does the
				// same.
				result.setAllItemsToStringValue("reasonTitle", "劝回理由");
				result.syncItemsDataFromKey("remark", "reasonContent");
				return result;
			}
		}, true);
		
		mAskForLeaveList = (DataListView) findViewById(R.id.morn_check_detail_ask_for_leave_list);
		mAskForLeaveList.setDataCellSelector(new MornCheckResultDeatilCellSelector());
		mAskForLeaveList.setScrollEnable(false);
		mAskForLeaveList.setSelector(R.color.transparent);
		mAskForLeaveList.setOnItemClickListener(this);
		mAskForLeaveList.setDataLoader(new DataLoader() {
			
			@Override
			public DataResult fetchData(DataAdapter dataAdapter, int fetchIndex, int eachPageCount) {
				DataResult result = ApiMorncheck.getMornExaminaList(mClassId, ASK_FOR_LEAVE);
				if(TextUtils.isEmpty(result.message)){
					result.message = "没有人员请假";
				}
				result.setAllItemsToStringValue("status", String.valueOf(ASK_FOR_LEAVE));
				result.setAllItemsToStringValue("reasonTitle", "请假理由");
				// Leave rows pass leaveContent rather than remark as the source key for
				// reasonContent.
				result.syncItemsDataFromKey("leaveContent", "reasonContent");
				return result;
			}
		}, true);
		
		mDoseList = (DataListView) findViewById(R.id.morn_check_detail_dose_list);
		mDoseList.setDataCellSelector(new MornCheckResultDeatilCellSelector());
		mDoseList.setScrollEnable(false);
		mDoseList.setSelector(R.color.transparent);
		mDoseList.setOnItemClickListener(this);
		mDoseList.setDataLoader(new DataLoader() {
			
			@Override
			public DataResult fetchData(DataAdapter dataAdapter, int fetchIndex, int eachPageCount) {
				DataResult result = ApiMorncheck.getMornExaminaList(mClassId, DOSE);
				if(TextUtils.isEmpty(result.message)){
					result.message = "没有人员需要给药";
				}
				result.setAllItemsToStringValue("status", String.valueOf(DOSE));
				// Dose rows get a reasonTitle but no reasonContent mapping.
				result.setAllItemsToStringValue("reasonTitle", "给药申请");
				return result;
			}
		}, true);
		
		mObserveList = (DataListView) findViewById(R.id.morn_check_detail_observe_list);
		mObserveList.setDataCellSelector(new MornCheckResultDeatilCellSelector());
		mObserveList.setScrollEnable(false);
		mObserveList.setSelector(R.color.transparent);
		mObserveList.setOnItemClickListener(this);
		mObserveList.setDataLoader(new DataLoader() {
			
			@Override
			public DataResult fetchData(DataAdapter dataAdapter, int fetchIndex, int eachPageCount) {
				DataResult result = ApiMorncheck.getMornExaminaList(mClassId, OBSERVE);
				if(TextUtils.isEmpty(result.message)){
					result.message = "没有人员被观察";
				}
				result.setAllItemsToStringValue("status", String.valueOf(OBSERVE));
				result.setAllItemsToStringValue("reasonTitle", "观察理由");
				result.syncItemsDataFromKey("remark", "reasonContent");
				return result;
				
			}
		}, true);
		
		mHealthList = (DataListView) findViewById(R.id.morn_check_detail_health_list);
		mHealthList.setDataCellSelector(new MornCheckResultDeatilCellSelector());
		mHealthList.setScrollEnable(false);
		mHealthList.setSelector(R.color.transparent);
		mHealthList.setOnItemClickListener(this);
		mHealthList.setDataLoader(new DataLoader() {
			
			@Override
			public DataResult fetchData(DataAdapter dataAdapter, int fetchIndex, int eachPageCount) {
				DataResult result = ApiMorncheck.getMornExaminaList(mClassId, HEALTH);
				if(TextUtils.isEmpty(result.message)){
					result.message = "暂无健康晨检记录";
				}
				// Health rows, like non-arrival rows, carry only the status stamp and no reason
				// fields.
				result.setAllItemsToStringValue("status", String.valueOf(HEALTH));
				return result;
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Reloads all six lists, not just the visible one, each through its own loader.
	 */
	private void reFreshPage() {
		mNonArrivalList.refreshData();
		mReturnBackList.refreshData();
		mAskForLeaveList.refreshData();
		mDoseList.refreshData();
		mObserveList.refreshData();
		mHealthList.refreshData();
	}
}
