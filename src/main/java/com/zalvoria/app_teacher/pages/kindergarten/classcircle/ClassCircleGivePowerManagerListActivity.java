/*
 * Lets a teacher view which parents may publish in a class circle, change that, and save it. The
 * class id from the launch bundle drives GetGivePowerParentsList, which loads the current grants
 * into the static dataResult and binds the list. The Add button opens
 * ClassCircleAddPowerPeopleActivity, which appends rows to that same dataResult and sets
 * mDataNeedRefresh, so onResume rebinds the list. The static setTopTitle rewrites the summary text
 * views. The confirm button saves only when that text differs from the default string; it then
 * posts every row of dataResult as JSON through SubmitGivePowerParentsList.
 */
package com.zalvoria.app_teacher.pages.kindergarten.classcircle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.classcircle.cell.ClassCircleGivePowerManagerListCell;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.widget.LoadingTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassCircleGivePowerManagerListActivity extends KwbBaseActivity {
	private String mClassId;
	private DataListView mDataListView;
	/**
	 * These views are static so setTopTitle can be called without an instance; they point at the
	 * views of the last instance to run initView, until it is destroyed.
	 */
	private static TextView mTextViewIsGive, mTextViewPowerStyle, mTextViewTitleTopMM,
			mTextViewRelease, mTextViewDePower;
	private LoadingTextView mLoadingTextView;
	private Button mButtonSure;
	/**
	 * Shared with ClassCircleAddPowerPeopleActivity, which adds rows here directly; it outlives
	 * this screen, so it is cleared on back and before each load.
	 */
	public static DataResult dataResult = new DataResult();
	private RelativeLayout mRelativeLayoutAllView;
	/**
	 * This flag is set by setDataNeedRefresh from the add screen; onResume consumes and resets it,
	 * so each add causes one rebind.
	 */
	private static boolean mDataNeedRefresh = false;

	/**
	 * Passes the class id under "classId", which onInitParams reads; with an empty or missing id,
	 * no load ever starts.
	 */
	public static void showClassCircleGivePowerManagerListActivity(
			Activity context, String classId) {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", classId);
		intent.putExtras(bundle);
		intent.setClass(context,
				ClassCircleGivePowerManagerListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mDataNeedRefresh) {
			mDataNeedRefresh = false;
			// Besides the rebind, the summary text is replaced with text that differs from the
			// default, so the confirm button will ask to submit instead of reporting no changes.
			mDataListView.setupData(dataResult);
			mTextViewRelease.setText("您已经添加该家长!");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the static views stops them from pointing at this destroyed screen; setTopTitle
		// needs a later instance to have run initView before it is called again.
		mTextViewIsGive = mTextViewPowerStyle = mTextViewTitleTopMM = mTextViewRelease = mTextViewDePower = null;
	}

	@Override
	protected void onInitParams(@NonNull Bundle params) {
		mClassId = params.getString("classId");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.class_circle_activity_give_power_manager);
		initView();
	}

	private void initView() {
		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		topTitleView.setTitle("授权管理");
		topTitleView.getGoBackButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClassCircleGivePowerManagerListActivity.this.finish();
						// Only the title-bar back clears the shared list here; the system back key
						// does not pass through this listener.
						dataResult.clear();
					}
				});
		topTitleView.setRightButtonText("添加");
		topTitleView.getRightButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ClassCircleAddPowerPeopleActivity
								.showClassCircleAddPowerPeopleActivity(ClassCircleGivePowerManagerListActivity.this);
					}
				});
		mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
		mLoadingTextView
				.setOnErrorClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the error text retries the load, but only when a class id is
						// known.
						if (!TextUtils.isEmpty(mClassId))
							new GetGivePowerParentsList().execute();
					}
				});
		mRelativeLayoutAllView = (RelativeLayout) findViewById(R.id.relativelayout_all_view);
		mTextViewIsGive = (TextView) findViewById(R.id.textview_give);
		mTextViewTitleTopMM = (TextView) findViewById(R.id.textview_title_mm);
		mTextViewPowerStyle = (TextView) findViewById(R.id.textview_power_style);
		mTextViewRelease = (TextView) findViewById(R.id.textview_release);
		mTextViewDePower = (TextView) findViewById(R.id.textview_power);
		mButtonSure = (Button) findViewById(R.id.give_power_button);
		mButtonSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The release text equals the class_circle_sure_give_power_top_text resource only
				// while nothing has changed; setTopTitle and a returning add both replace it. For
				// example, after an add it reads "您已经添加该家长!", so the confirm dialog opens.
				String textStr = mTextViewRelease.getText().toString();
				if (textStr
						.equals(ClassCircleGivePowerManagerListActivity.this
								.getResources().getString(
										R.string.class_circle_sure_give_power_top_text))) {
					Tips.showAlert("您没有做任何修改！");
				} else {
					Tips.showConfirm("确定修改么？",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the positive button submits; any other button just
									// closes the dialog.
									if (which == DialogInterface.BUTTON_POSITIVE) {
										new SubmitGivePowerParentsList()
												.execute();
									}
								}
							});
				}
			}
		});
		mDataListView = (DataListView) findViewById(R.id.dataListView_give_power_manager);
		mDataListView
				.setDataCellClass(ClassCircleGivePowerManagerListCell.class);

		if (!TextUtils.isEmpty(mClassId)) {
			new GetGivePowerParentsList().execute();
		}
	}

	/**
	 * State 1 uses the "granted" wording and any other value uses the "cancelled" wording, while
	 * the other four texts are set the same way in both cases.
	 */
	public static void setTopTitle(String parentsName, String power, int state) {
		if (state == 1) {
			mTextViewTitleTopMM.setText(parentsName);
			mTextViewIsGive.setText("您已经授予了");
			mTextViewPowerStyle.setText("班级" + power);
			mTextViewRelease.setText("发布");
			mTextViewDePower.setText("的权利");
		} else {
			mTextViewTitleTopMM.setText(parentsName);
			mTextViewIsGive.setText("您已经取消了");
			mTextViewPowerStyle.setText("班级" + power);
			mTextViewRelease.setText("发布");
			mTextViewDePower.setText("的权利");
		}
	}

	private class GetGivePowerParentsList extends SilentTask {
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiClassGroup.getAuthorizeForOrg(mClassId);
		}

		@Override
		protected void onTaskFinished(DataResult dataResult) {
			// On an error the message appears both in the loading view, which retries when tapped,
			// and as a tip; the content layout keeps its previous visibility.
			if (dataResult.hasError) {
				mLoadingTextView.showErrorText(dataResult.message);
				mLoadingTextView.setVisibility(View.VISIBLE);
				Tips.showTips(dataResult.message);
			} else {
				DataItemArray grilDataItems = dataResult.items;
				// The shared list outlives the screen (a save or a system back does not clear it),
				// so it is emptied before the server rows go in, or rows repeat.
				ClassCircleGivePowerManagerListActivity.dataResult.clear();
				ClassCircleGivePowerManagerListActivity.dataResult
						.append(grilDataItems);
				Log.i("dataResult", "dataResult="
						+ ClassCircleGivePowerManagerListActivity.dataResult
								.toString());
				mDataListView
						.setupData(ClassCircleGivePowerManagerListActivity.dataResult);
				mLoadingTextView.setVisibility(View.GONE);
				// The content layout is shown only after a successful load.
				mRelativeLayoutAllView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds one JSON object per row of the shared list, each with the four flags and parentUserId
	 * read as strings; a row whose put throws is logged and left out, and an empty list gives
	 * "[]".
	 */
	private String userList() {
		JSONArray jsonArray = new JSONArray();
		if (ClassCircleGivePowerManagerListActivity.dataResult.getItemsCount() > 0) {
			for (int i = 0; i < ClassCircleGivePowerManagerListActivity.dataResult
					.getItemsCount(); i++) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("newsFlag",
							ClassCircleGivePowerManagerListActivity.dataResult
									.getItem(i).getString("newsFlag"));
					jsonObject
							.put("activityFlag",
									ClassCircleGivePowerManagerListActivity.dataResult
											.getItem(i).getString(
													"activityFlag"));
					jsonObject.put("noticeFlag",
							ClassCircleGivePowerManagerListActivity.dataResult
									.getItem(i).getString("noticeFlag"));
					jsonObject.put("taskFlag",
							ClassCircleGivePowerManagerListActivity.dataResult
									.getItem(i).getString("taskFlag"));
					jsonObject.put("parentUserId",
							ClassCircleGivePowerManagerListActivity.dataResult
									.getItem(i).getString("parentUserId"));
					jsonArray.put(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.i("jsonArray", "jsonArray=" + jsonArray.toString());
		return jsonArray.toString();
	}

	public static void setDataNeedRefresh() {
		mDataNeedRefresh = true;

	}

	private class SubmitGivePowerParentsList extends SilentTask {
		@Override
		protected DataResult doInBackground(String... params) {

			// userList reads the shared list as it stands at the moment of submission, so it
			// includes any rows added from the add screen.
			return ApiClassGroup.saveAuthorize(mClassId, userList());
		}

		@Override
		protected void onTaskFinished(DataResult dataResult) {
			if (dataResult.hasError) {
				Tips.showTips(dataResult.message);
			} else {
				Tips.showTips("权限修改成功!");
				ClassCircleGivePowerManagerListActivity.this.finish();
			}
		}
	}

}
