/*
 * Runs a head teacher's morning health check for one class: it loads each student's check status,
 * shows the students grouped by status, and lets the teacher move selected students to another
 * status before submitting. Two copies of the list are kept. mSourceResult is the last saved
 * server state, and mPageResult holds the local edits. A status button tap rewrites the selected
 * rows in mPageResult and records their student ids in one of six per-status id lists. Submitting
 * sends those lists as JSON, then clears them and makes the edited rows the new saved state.
 * Leaving with pending ids asks whether to submit, discard or cancel.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiMorncheck;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.cell.HeadTeacherMornCheckButtonCell;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.cell.HeadTeacherMornCheckDataCell;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeadTeacherMornCheckHomeActivity extends KwbBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Status codes shared by the "status" field of student rows, the bottom buttons and
	 * modifyLocalRusult: 0 not arrived, 1 healthy, 2 dose given, 3 under observation, 4 sent back
	 * home, 5 on leave.
	 */
	private final int NON_ARRIVAL = 0;
	private final int HEALTH = 1;
	private final int DOSE = 2;
	private final int OBSERVE = 3;
	private final int RETUTN_BACK = 4;
	private final int ASK_FOR_LEAVE = 5;
	/**
	 * Last saved snapshot: set from the API on first load and replaced by mPageResult after each
	 * successful submit; the discard path in exitPage rebuilds mPageResult from it.
	 */
	private DataResult mSourceResult = new DataResult();
	/**
	 * Working rows whose "status" and "selected" fields are edited locally; fetchData groups these
	 * for display.
	 */
	private DataResult mPageResult = new DataResult();
	private DataListView mStudentList;
	private DataGridView mButtonGridView;
	private Button mSubmit;
	private String mClassId;
	private TextView mTopTips = null;// 顶部摘要信息
	/**
	 * Student ids currently picked for the next status button; nothing in this class adds to it,
	 * so its entries come from outside the class, and it is cleared after every button tap.
	 */
	public List<String> mSelectedIds = new ArrayList<String>();
	/**
	 * The six lists below hold ids whose status changed since the last submit, one list per target
	 * status; moveSelectedIdToOther keeps each id in at most one of them.
	 */
	public List<String> mReturnBackSelectedIds = new ArrayList<String>();
	public List<String> mDoseSelectedIds = new ArrayList<String>();
	public List<String> mNonArrivalSelectedIds = new ArrayList<String>();
	public List<String> mObserveSelectedIds = new ArrayList<String>();
	public List<String> mAskForLeaveSelectedIds = new ArrayList<String>();
	public List<String> mHealthSelectedIds = new ArrayList<String>();

	/**
	 * Opens the page for one class, passing the class id under the "classId" key that onInitParams
	 * reads back.
	 */
	public static void show(Activity activity, String classId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", classId);
		intent.putExtras(bundle);
		intent.setClass(activity, HeadTeacherMornCheckHomeActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * mClassId is used for loading, for submitting and for opening the result detail page, so
	 * every route into the page must supply "classId".
	 */
	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mClassId = bundle.getString("classId");
	}

	/**
	 * Builds the title bar, the submit button, the grouped student list and the grid of six status
	 * buttons; both list views have scrolling turned off and a transparent selector.
	 */
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.head_teacher_morn_check_home_activity);
		mTopTips = (TextView) findViewById(R.id.top_tips_msg);// 顶部摘要信息显示
		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		topTitleView.setTitle("晨检");
		topTitleView.setRightButtonText("班级详情");
		// Back and the right title button both go through exitPage, so unsaved status changes are
		// checked before leaving by either route.
		topTitleView.getGoBackButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 返回上一页
						exitPage(true);
					}
				});
		topTitleView.getRightButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转晨检结果详情
						exitPage(false);
					}
				});

		mSubmit = (Button) findViewById(R.id.morn_check_submit_button);// 提交
		mSubmit.setOnClickListener(this);

		// 学生列表
		mStudentList = (DataListView) findViewById(R.id.student_list);
		mStudentList.setScrollEnable(false);
		mStudentList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mStudentList.setDataCellClass(HeadTeacherMornCheckDataCell.class);
		// pageAt and pageSize are ignored: the whole class is returned as one set of status
		// sections.
		mStudentList.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter dataAdapter, int pageAt,
					int pageSize) {
				// Once mPageResult holds rows, later loads regroup those local rows without
				// calling the API, so edits made by modifyLocalRusult show up under their new
				// section.
				if (mPageResult.getItemsCount() >= 1) {
					// 有过缓存记录，把分类结果装载一次
					return buildClassifyResult(mPageResult);
				} else {
					// 第一次进入页面，调取接口
					mSourceResult = ApiMorncheck.getMornExaminaInfo(mClassId);
					// The server result is kept in mSourceResult and its makeCopy goes into
					// mPageResult for editing.
					mPageResult = mSourceResult.makeCopy();
					if (!mPageResult.hasError) {
						// 第一次加载成功，显示顶部摘要信息
						final DataResult mData = mPageResult;
						// runOnUiThread makes sure the summary TextView is updated on the UI
						// thread, whichever thread calls fetchData.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 设置摘要信息
								setTopTips(mData.detailinfo);
							}
						});
						return buildClassifyResult(mPageResult);
					} else
						return mPageResult;
				}
			}
		}, true);

		// 下面功能按钮区域
		mButtonGridView = (DataGridView) findViewById(R.id.head_teacher_morn_check_button_gridView);
		mButtonGridView.setScrollEnable(false);
		mButtonGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mButtonGridView.setDataCellClass(HeadTeacherMornCheckButtonCell.class);
		// The buttons are a fixed local list, not loaded from the server; see
		// buildBottomButtonResult.
		mButtonGridView.setupData(buildBottomButtonResult());
		mButtonGridView.setOnItemClickListener(this);
	}

	// 填入顶部摘要文本信息
	private void setTopTips(DataItem detail) {
		// detail {"list":[{"status":"给药","content":"23"},{"status":"健康","content":"33"}]}
		DataItemArray lists = detail.getDataItemArray("list");
		// Each count starts at "0人", so a status missing from "list" still shows as zero in the
		// summary.
		String backNum = "0人";
		String DosNum = "0人";
		String nonArrNum = "0人";
		String ObserveNum = "0人";
		String leaveNum = "0人";
		String healthNum = "0人";
		// With no "list" or an empty one, the summary line is hidden instead of showing six zeros.
		if (lists != null && lists.size() > 0) {
			DataResult data = new DataResult();
			data.append(lists);
			for (int i = 0; i < data.getItemsCount(); i++) {
				DataItem item = data.getItem(i);
				String status = item.getString("status");
				String content = item.getString("content");
				if (TextUtils.isEmpty(status) && !(item.getInt(content) > 0)) {
					continue;
				}
				// Entries are matched by their Chinese status text; an unknown status hits default
				// and changes no count.
				switch (status) {
				case "给药":
					DosNum = item.getString("content");
					break;
				case "健康":
					healthNum = item.getString("content");
					break;
				case "请假":
					leaveNum = item.getString("content");
					break;
				case "观察":
					ObserveNum = item.getString("content");
					break;
				case "未到":
					nonArrNum = item.getString("content");
					break;
				case "劝回":
					backNum = item.getString("content");
					break;
				default:
					break;
				}
			}
			// The format arguments go in a fixed order (sent back, dose, not arrived, observe,
			// leave, healthy), which must match the placeholders of morn_head_check_top_tips.
			String tip = String.format(
					getString(R.string.morn_head_check_top_tips), backNum,
					DosNum, nonArrNum, ObserveNum, leaveNum, healthNum);
			mTopTips.setText(tip);
			mTopTips.setVisibility(View.VISIBLE);
		} else {
			mTopTips.setVisibility(View.GONE);
		}
	}

	/**
	 * isBack is true for the back button (finish the page) and false for the detail button (open
	 * MornCheckResultDetailActivity); either way pending ids trigger a three-way confirm first.
	 */
	private void exitPage(final boolean isBack) {
		// Only the six status id lists count as changes; ids picked but not yet given a status do
		// not trigger the dialog.
		if (pageIsChange()) {
			// 存在修改
			Tips.showConfirm("信息提示", "晨检结果有改动，确认跳转吗？", "提交数据", "放弃更改",
					"取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The positive button submits, then after success opens the detail
							// page, or leaves the page when the dialog came from back.
							if (which == DialogInterface.BUTTON_POSITIVE && isBack) {
								new UpdateMornByAdviser(buildJasonArray(), new TaskCallBack() {
									@Override
									public void onTaskFinished(DataResult result) {
										if (!result.hasError) {
											finish();
										}
									}
								}, false).execute();
							} else if (which == DialogInterface.BUTTON_POSITIVE) {
								// 提交数据,再跳转page
								commit(true);
							} else if (which == DialogInterface.BUTTON_NEUTRAL) {
								// 跳转page，恢复sourceResult
								if (mStudentList != null
										&& mSourceResult != null) {
									// The row edits are discarded by recopying the server
									// snapshot, and the six id buckets and the selection with them.
									mPageResult = mSourceResult.makeCopy();
									mReturnBackSelectedIds.clear();
									mDoseSelectedIds.clear();
									mNonArrivalSelectedIds.clear();
									mObserveSelectedIds.clear();
									mAskForLeaveSelectedIds.clear();
									mHealthSelectedIds.clear();
									mSelectedIds.clear();
									mStudentList
											.setupData(buildClassifyResult(mPageResult));
								}
								// After a discard the page still carries out the original
								// navigation; the third button (cancel) matches no branch and
								// leaves everything as it was.
								if (isBack) {
									// 返回上一页
									finish();
								} else {
									// 跳转page
									MornCheckResultDetailActivity.show(
											HeadTeacherMornCheckHomeActivity.this,
											mClassId);
								}
							}
						}
					}, null);
		} else {
			// 不存在修改，跳转page
			if (isBack) {
				// 返回上一页
				finish();
			} else {
				// 跳转page
				MornCheckResultDetailActivity.show(
						HeadTeacherMornCheckHomeActivity.this, mClassId);
			}
		}
	}

	// 根据晨检状态进行分类放置
	private DataResult buildClassifyResult(DataResult source) {
		// 每个分组类别的小分组
		DataItemArray array0 = new DataItemArray();
		DataItemArray array1 = new DataItemArray();
		DataItemArray array2 = new DataItemArray();
		DataItemArray array3 = new DataItemArray();
		DataItemArray array4 = new DataItemArray();
		DataItemArray array5 = new DataItemArray();

		// 分类遍历
		for (int i = 0; i < source.getItemsCount(); i++) {
			// Each row goes into one of six groups by its "status"; a status outside 0 to 5
			// matches no branch and the row is not shown.
			DataItem cacheItem = source.getItem(i);
			// 放入不同分类的集合中
			if (cacheItem.getInt("status") == NON_ARRIVAL) {
				array0.add(cacheItem);
			} else if (cacheItem.getInt("status") == HEALTH) {
				array1.add(cacheItem);
			} else if (cacheItem.getInt("status") == DOSE) {
				array2.add(cacheItem);
			} else if (cacheItem.getInt("status") == OBSERVE) {
				array3.add(cacheItem);
			} else if (cacheItem.getInt("status") == RETUTN_BACK) {
				array4.add(cacheItem);
			} else if (cacheItem.getInt("status") == ASK_FOR_LEAVE) {
				array5.add(cacheItem);
			}
		}

		// 建造最终append的DataResult
		DataResult result = new DataResult();
		// Sections are added only when non-empty and always in the order not arrived, healthy,
		// dose, observe, sent back, leave. For example, rows with statuses 1, 0, 1 give two
		// wrappers: "未到" holding one row, then "健康" holding two.
		if (array0.size() >= 1) {
			DataItem wrapperItem = new DataItem();
			wrapperItem.setString("title", "未到");
			wrapperItem.setDataItemArray("result", array0);
			result.addItem(wrapperItem);
		}
		if (array1.size() >= 1) {
			DataItem wrapperItem = new DataItem();
			wrapperItem.setString("title", "健康");
			wrapperItem.setDataItemArray("result", array1);
			result.addItem(wrapperItem);
		}
		if (array2.size() >= 1) {
			DataItem wrapperItem = new DataItem();
			wrapperItem.setString("title", "给药");
			wrapperItem.setDataItemArray("result", array2);
			result.addItem(wrapperItem);
		}
		if (array3.size() >= 1) {
			DataItem wrapperItem = new DataItem();
			wrapperItem.setString("title", "观察");
			wrapperItem.setDataItemArray("result", array3);
			result.addItem(wrapperItem);
		}
		if (array4.size() >= 1) {
			DataItem wrapperItem = new DataItem();
			wrapperItem.setString("title", "劝回");
			wrapperItem.setDataItemArray("result", array4);
			result.addItem(wrapperItem);
		}
		if (array5.size() >= 1) {
			DataItem wrapperItem = new DataItem();
			wrapperItem.setString("title", "请假");
			wrapperItem.setDataItemArray("result", array5);
			result.addItem(wrapperItem);
		}
		return result;
	}

	// 往后台提交数据，组装数据为json
	private String buildJasonArray() {
		// "back":["23423","234","1234"],"watch":["1234"],"dose":["1234"],"leave":["1234"],"nocome":["1234"]}";
		JSONObject object = new JSONObject();
		// Empty lists are left out, so one pending id in the sent-back list and two in the healthy
		// list give {"back":[...1 id],"health":[...2 ids]}; with nothing pending the result is
		// "{}".
		try {
			if (mReturnBackSelectedIds.size() >= 1) {
				JSONArray array = new JSONArray(mReturnBackSelectedIds);
				object.put("back", array);
			}
			if (mObserveSelectedIds.size() >= 1) {
				JSONArray array = new JSONArray(mObserveSelectedIds);
				object.put("watch", array);
			}
			if (mDoseSelectedIds.size() >= 1) {
				JSONArray array = new JSONArray(mDoseSelectedIds);
				object.put("dose", array);
			}
			if (mAskForLeaveSelectedIds.size() >= 1) {
				JSONArray array = new JSONArray(mAskForLeaveSelectedIds);
				object.put("leave", array);
			}
			if (mNonArrivalSelectedIds.size() >= 1) {
				JSONArray array = new JSONArray(mNonArrivalSelectedIds);
				object.put("nocome", array);
			}
			if (mHealthSelectedIds.size() >= 1) {
				JSONArray array = new JSONArray(mHealthSelectedIds);
				object.put("health", array);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Any JSONException from put is only printed, and whatever keys were added before it are
		// still returned.
		return object.toString();
	}

	// 检查页面是否有变化
	private boolean pageIsChange() {
		// True when at least one of the six status lists holds an id; drives the confirm dialog in
		// exitPage.
		return mReturnBackSelectedIds.size() >= 1
				|| mObserveSelectedIds.size() >= 1
				|| mDoseSelectedIds.size() >= 1
				|| mAskForLeaveSelectedIds.size() >= 1
				|| mNonArrivalSelectedIds.size() >= 1
				|| mHealthSelectedIds.size() >= 1;
	}

	/**
	 * Button order on the grid (sent back, dose, not arrived, observe, leave, healthy) differs
	 * from the list's section order; each button carries its status code, which onItemClick reads
	 * back.
	 */
	private DataResult buildBottomButtonResult() {
		DataResult result = new DataResult();
		DataItem item = new DataItem();
		item.setString("title", "劝回");
		item.setInt("status", RETUTN_BACK);
		item.setInt("resId", R.drawable.morn_check_button_return_back);
		result.addItem(item);

		item = new DataItem();
		item.setString("title", "给药");
		item.setInt("status", DOSE);
		item.setInt("resId", R.drawable.morn_check_button_dose);
		result.addItem(item);

		item = new DataItem();
		item.setString("title", "未到");
		item.setInt("status", NON_ARRIVAL);
		item.setInt("resId", R.drawable.morn_check_button_non_arrival);
		result.addItem(item);

		item = new DataItem();
		item.setString("title", "观察");
		item.setInt("status", OBSERVE);
		item.setInt("resId", R.drawable.morn_check_button_observe);
		result.addItem(item);

		item = new DataItem();
		item.setString("title", "请假");
		item.setInt("status", ASK_FOR_LEAVE);
		item.setInt("resId", R.drawable.morn_check_button_ask_for_leave);
		result.addItem(item);

		item = new DataItem();
		item.setString("title", "健康");
		item.setInt("status", HEALTH);
		item.setInt("resId", R.drawable.morn_check_button_health);
		result.addItem(item);
		return result;
	}

	/**
	 * Background submit of the pending status lists for mClassId; on success it resets the pending
	 * state and can open the detail page, then passes the result to an optional callback.
	 */
	private class UpdateMornByAdviser extends ProgressTipsTask {

		private String mIds;
		private TaskCallBack mCallback = null;
		private boolean mIsJumpToDetailPage = false;

		public UpdateMornByAdviser(String idsJason, TaskCallBack callBack,
				boolean isJumpToDetailPage) {
			mCallback = callBack;
			mIds = idsJason;
			mIsJumpToDetailPage = isJumpToDetailPage;
		}

		/**
		 * mIds is the JSON from buildJasonArray; the varargs params are not used.
		 */
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiMorncheck
					.updateMornByAdviser(HeadTeacherMornCheckHomeActivity.this.mClassId,
							mIds);
		}

		/**
		 * The server message is shown whether or not the submit succeeded.
		 */
		@Override
		protected void onTaskFinished(final DataResult result) {
			Tips.showTips(result.message);

			if (!result.hasError) {
				// 重置状态
				HeadTeacherMornCheckHomeActivity.this.mReturnBackSelectedIds.clear();
				HeadTeacherMornCheckHomeActivity.this.mDoseSelectedIds.clear();
				HeadTeacherMornCheckHomeActivity.this.mNonArrivalSelectedIds.clear();
				HeadTeacherMornCheckHomeActivity.this.mObserveSelectedIds.clear();
				HeadTeacherMornCheckHomeActivity.this.mAskForLeaveSelectedIds.clear();
				HeadTeacherMornCheckHomeActivity.this.mHealthSelectedIds.clear();

				// After a successful save the edited rows become the new baseline, so a later
				// discard in exitPage rolls back only to this point rather than to the first load.
				HeadTeacherMornCheckHomeActivity.this.mSourceResult = HeadTeacherMornCheckHomeActivity.this.mPageResult
						.makeCopy();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 提交成功后，刷新顶部详情
						HeadTeacherMornCheckHomeActivity.this.setTopTips(result.detailinfo);
					}
				});

				if (mIsJumpToDetailPage) {
					// 跳转晨检结果详情页面
					MornCheckResultDetailActivity.show(
							HeadTeacherMornCheckHomeActivity.this,
							HeadTeacherMornCheckHomeActivity.this.mClassId);
				}
			}
			// The callback runs after the reset and after any navigation, and also on failure;
			// exitPage's back path uses it to finish only when hasError is false.
			if (mCallback != null) {
				mCallback.onTaskFinished(result);
			}
		}
	}

	/**
	 * Submits without a callback; isJumpToDetailPage is true only when reached from the
	 * detail-button confirm dialog.
	 */
	private void commit(boolean isJumpToDetailPage) {
		String ids = buildJasonArray();
		if (!TextUtils.isEmpty(ids)) {
			UpdateMornByAdviser updateMornByAdviser = new UpdateMornByAdviser(
					ids, null, isJumpToDetailPage);
			updateMornByAdviser.execute();
		}
	}

	/**
	 * Only the submit button is routed here; it saves and stays on the page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.morn_check_submit_button:
			commit(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Only taps on the status button grid are handled; the tapped item's "status" picks which of
	 * the six lists receives the selected ids.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mButtonGridView
		if (parent == mButtonGridView) {
			DataItem item = mButtonGridView.getDataItem(position);
			// Each branch follows the same order: rewrite the selected rows' status, remove those
			// ids from every status list, add them to the target list, then clear the selection.
			// For example, student "7" pending under dose, picked and tapped onto healthy, ends up
			// with row status 1, out of the dose list and in the healthy list.
			if (item.getInt("status") == RETUTN_BACK) {
				// 劝回

				// 本地刷新
				modifyLocalRusult(RETUTN_BACK);

				// id迁移状态
				moveSelectedIdToOther();
				// This must come after moveSelectedIdToOther, which would otherwise strip the ids
				// just added.
				mReturnBackSelectedIds.addAll(mSelectedIds);

				// 状态重置
				modifyPageOption();

			} else if (item.getInt("status") == HEALTH) {
				// 健康

				// 本地刷新
				modifyLocalRusult(HEALTH);

				// id迁移状态
				moveSelectedIdToOther();
				mHealthSelectedIds.addAll(mSelectedIds);

				// 状态重置
				modifyPageOption();

			} else if (item.getInt("status") == NON_ARRIVAL) {
				// 未到

				// 本地刷新
				modifyLocalRusult(NON_ARRIVAL);

				// id迁移状态
				moveSelectedIdToOther();
				mNonArrivalSelectedIds.addAll(mSelectedIds);

				// 状态重置
				modifyPageOption();

			} else if (item.getInt("status") == DOSE) {
				// 给药

				// 本地刷新
				modifyLocalRusult(DOSE);

				// id迁移状态
				moveSelectedIdToOther();
				mDoseSelectedIds.addAll(mSelectedIds);

				// 状态重置
				modifyPageOption();

			} else if (item.getInt("status") == OBSERVE) {
				// 观察

				// 本地刷新
				modifyLocalRusult(OBSERVE);

				// id迁移状态
				moveSelectedIdToOther();
				mObserveSelectedIds.addAll(mSelectedIds);

				// 状态重置
				modifyPageOption();

			} else if (item.getInt("status") == ASK_FOR_LEAVE) {
				// 请假

				// 本地刷新
				modifyLocalRusult(ASK_FOR_LEAVE);

				// id迁移状态
				moveSelectedIdToOther();
				mAskForLeaveSelectedIds.addAll(mSelectedIds);

				// 状态重置
				modifyPageOption();
			}
		}
	}

	// 页面相关状态重置
	private void modifyPageOption() {
		// 清空被选择的id集合
		mSelectedIds.clear();
		// 刷新listView
		mStudentList.refreshData();
	}

	// 在Ids迁移完成之后，需要清除掉其他分类集合存在的此id
	private void moveSelectedIdToOther() {
		// 如果被选中id的集合里有1个以上的id
		if (mSelectedIds.size() >= 1) {
			// 遍历所有的选中id
			for (int i = 0; i < mSelectedIds.size(); i++) {
				// 当前遍历到的id
				String cache = mSelectedIds.get(i);
				// The six loops below are identical apart from the list: any pending entry equal
				// to the picked id is removed, so a student only ever carries the latest status
				// chosen since the last submit.
				for (int j = 0; j < mReturnBackSelectedIds.size(); j++) {
					if (cache.equals(mReturnBackSelectedIds.get(j))) {
						// 如果相同，则移除当前遍历到的id
						mReturnBackSelectedIds.remove(cache);
					}
				}
				for (int k = 0; k < mDoseSelectedIds.size(); k++) {
					if (cache.equals(mDoseSelectedIds.get(k))) {
						// 如果相同，则移除当前遍历到的id
						mDoseSelectedIds.remove(cache);
					}
				}
				for (int t = 0; t < mNonArrivalSelectedIds.size(); t++) {
					if (cache.equals(mNonArrivalSelectedIds.get(t))) {
						// 如果相同，则移除当前遍历到的id
						mNonArrivalSelectedIds.remove(cache);
					}
				}
				for (int r = 0; r < mObserveSelectedIds.size(); r++) {
					if (cache.equals(mObserveSelectedIds.get(r))) {
						// 如果相同，则移除当前遍历到的id
						mObserveSelectedIds.remove(cache);
					}
				}
				for (int w = 0; w < mAskForLeaveSelectedIds.size(); w++) {
					if (cache.equals(mAskForLeaveSelectedIds.get(w))) {
						// 如果相同，则移除当前遍历到的id
						mAskForLeaveSelectedIds.remove(cache);
					}
				}
				for (int y = 0; y < mHealthSelectedIds.size(); y++) {
					if (cache.equals(mHealthSelectedIds.get(y))) {
						// 如果相同，则移除当前遍历到的id
						mHealthSelectedIds.remove(cache);
					}
				}
			}
		}
	}

	/**
	 * 本地刷新数据，设置mPageResult里selected为false，status={1.健康；0.未到；2.给药；3.观察; 4. 劝回; 5.请假}
	 */
	private void modifyLocalRusult(int status) {
		// Row fields are changed in place in mPageResult, not in mSourceResult, so the saved
		// snapshot stays as it was until a successful submit.
		if (mSelectedIds != null && mPageResult != null) {
			for (int i = 0; i < mPageResult.getItemsCount(); i++) {
				DataItem item = mPageResult.getItem(i);
				String studentId = item.getString("studentId");
				for (int j = 0; j < mSelectedIds.size(); j++) {
					// Every row whose studentId is among the picked ids takes the new status and
					// is unticked; rows that are not picked keep both fields.
					if (studentId.equals(mSelectedIds.get(j))) {
						// 存在同样ID，更新该item的status
						item.setInt("status", status);
						// 修改本地后，重置selected为false
						item.setBool("selected", false);
					}
				}
			}
		}
	}

}
