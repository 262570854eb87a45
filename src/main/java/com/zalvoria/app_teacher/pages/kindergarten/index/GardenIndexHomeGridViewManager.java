/*
 * Drives the home screen's module grid. initView fills it from saved instance state, or else from
 * a persistent cache, and pads it with six native placeholder cells when neither source gives a
 * valid list. refreshAndSaveData later swaps in a server-supplied list, shows it and writes it to
 * that same cache, while onSaveInstanceState stores whichever list is current. Clicks map each
 * cell's integer "id" to a destination screen. Several destinations first fetch the school's class
 * list in the background, then open either the single class directly or a class picker.
 */
package com.zalvoria.app_teacher.pages.kindergarten.index;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareHomeActivity;
import com.zalvoria.app_teacher.pages.kindergarten.index.cell.IndexHomeCategoryGridCell;
import com.zalvoria.app_teacher.pages.kindergarten.log.LogStudentListActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.MorningStatisticsActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.TableMoneyActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.ChildCareSignInActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher.ChildSignOutActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher.HeadTeacherMornCheckHomeActivity;
import com.zalvoria.app_teacher.pages.kindergarten.studentfile.StudentFileClassDetailActivity;
import com.zalvoria.app_teacher.pages.kindergarten.studentfile.StudentFileClassListActivity;
import com.zalvoria.app_teacher.pages.kindergarten.studentfile.util.GetClassListTask;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.db.DataDbOperator;
import com.zalvoria.libsv1.db.DataDbOperatorManager;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiHtml;
import com.zalvoria.libsv2.api.ApiPlan;
import com.zalvoria.libsv2.page.classcircle.ClassCircleHomeActivity;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.page.integral.IntegralHomeActivity;
import com.zalvoria.libsv2.page.recipes.RecipesHomeActivity;
import com.zalvoria.libsv2.page.video.VideoHomeListActvity;
import com.zalvoria.libsv2.user.UserInfo;

public class GardenIndexHomeGridViewManager
			implements AdapterView.OnItemClickListener{
	/**
	 * Bundle key shared by onSaveInstanceState and initView; restore only finds the list if both
	 * use the same key.
	 */
	private static final String SAVE_INSTANCE_KEY = "SAVE_INSTANCE_KEY";
	private Activity mActivity;
	private DataGridView mGridView;
	/**
	 * Current grid contents; refreshAndSaveData replaces the whole object, so the parcel saved is
	 * always whatever was last bound.
	 */
	private DataResult mGridData = new DataResult();
	/**
	 * Persistent store under the two given names, read on a cold start in initView and written by
	 * refreshAndSaveData.
	 */
	private DataDbOperator mCategoryCaher = DataDbOperatorManager.CORE.getOperator(
			"CORE_APP_HOME", "CategoryGridView");
	
	/**
	 * The passed view must be a DataGridView, or the cast throws ClassCastException.
	 */
	public GardenIndexHomeGridViewManager(Activity activity, View view){
		mGridView = (DataGridView) view;
		this.mActivity = activity;
	}

	public void initView(Bundle instanceState){
		// Clearing first keeps a repeated initView from appending onto items already held.
		mGridData.clear();
		mGridView.setOnItemClickListener(this);
		// Restored state takes precedence over the cache; the cache is only read when there is no
		// saved Bundle.
		if (instanceState != null){
			mGridData.append((DataResult)instanceState.getParcelable(SAVE_INSTANCE_KEY));
		}else{
			mGridData.append(mCategoryCaher.getDataResult());
		}
		// When neither source yields a valid list, six error-image cells flagged "isnative" keep
		// the grid from being empty; they set no "id" value.
		if (!mGridData.isValidListData()){
			for (int i = 0; i < 6; i++){
				DataItem item = new DataItem();
				item.setInt("icon", R.drawable.common_image_square_placeholder_error);
				item.setBool("isnative", true);
				mGridData.addItem(item);
			}
		}
		// Cell class, transparent selector and disabled scrolling are configured before setupData
		// binds the items.
		mGridView.setDataCellClass(IndexHomeCategoryGridCell.class);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setScrollEnable(false);
		mGridView.setupData(mGridData);
	}
	
	/**
	 * Shows the server list and persists it as the next cold-start source; mGridData becomes that
	 * list, so saved instance state holds it too.
	 */
	public void refreshAndSaveData(DataResult result){
		mGridData = result;
		mGridView.setupData(result);
		mCategoryCaher.setDataResult(result);
		
	}
	
	public void onSaveInstanceState(Bundle outState){
		outState.putParcelable(SAVE_INSTANCE_KEY, mGridData);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Looks the item up by adapter position; a null item means the click is ignored.
		DataItem gridItem = mGridView.getDataItem(position);
		if(gridItem!=null){
			// Dispatch uses the module id carried in the cell data, so the order of cells in the
			// grid does not matter; ids without a case reach default and do nothing.
			int gridID = gridItem.getInt("id");
			switch(gridID){
			case 1:
				RecipesHomeActivity.showRecipesHomeActivity(mActivity, false);
				break;
			case 2:
				// Role "7" opens sign-in directly, role "5" resolves the class first, and any
				// other role gets the statistics screen.
				String role = UserInfo.getRole();
				switch (role) {
				case "7":
					ChildCareSignInActivity.showActivity(mActivity);
					break;
				case "5":
					// Class-list pattern used by several cases: exactly one class opens that class
					// by its "id", more than one opens the picker, and zero classes opens nothing.
					// Here the picker gets its third boolean set.
					new GetClassListTask(UserInfo.getSchoolId(), new TaskCallBack() {
						@Override
						public void onTaskFinished(DataResult result) {
							if(result.getItemsCount()==1){
								DataItem cls = result.getItem(0);
								if(cls!=null){
									HeadTeacherMornCheckHomeActivity.show(mActivity, cls.getString("id"));
								}
							}else if(result.getItemsCount()>1){
								StudentFileClassListActivity.showStudentFileClassListActivity(mActivity, UserInfo.getSchoolId(), false, false, true, false);
							}
						}
					}).execute();
					break;
				default:
					MorningStatisticsActivity.show(mActivity);
					break;
				}
				break;
			case 3:
				ShowWebPageActivity.showWebPage(mActivity, "我的收藏", ApiHtml.getHtmlConstructingRulesUrl());
				break;
			case 4:
				VideoHomeListActvity.showActivity(mActivity);
				break;
			case 5:
				CoursewareHomeActivity.showActivitesDetailActivity(mActivity);
				break;
			case 6:
				IntegralHomeActivity.showIntegralHomeActivity(mActivity);
				break;
			case 7:
				ShowWebPageActivity.showWebPage(mActivity, "权限管理", ApiHtml.getHtmlConstructingRulesUrl());
				
				break;
			case 8:
				// One class opens its detail with both "id" and "name"; several open the picker
				// with all four booleans false.
				new GetClassListTask(UserInfo.getSchoolId(), new TaskCallBack() {
					
					@Override
					public void onTaskFinished(DataResult result) {
						if(result.getItemsCount()==1){
							DataItem cls = result.getItem(0);
							if(cls!=null){
								StudentFileClassDetailActivity.showStudentFileClassDetailActivity(mActivity, 
										UserInfo.getSchoolId(), cls.getString("id"), cls.getString("name"));
							}
						}else if(result.getItemsCount()>1){
							StudentFileClassListActivity.showStudentFileClassListActivity(mActivity, UserInfo.getSchoolId(), false, false, false, false);
						}
					}
				}).execute();
				
				break;
			case 10:
				//"教学计划"
				new GetClassListTask(UserInfo.getSchoolId(), new TaskCallBack() {
					
					@Override
					public void onTaskFinished(DataResult result) {
						if(result.getItemsCount()==1){
							DataItem cls = result.getItem(0);
							if(cls!=null){
								ShowWebPageActivity.showWebPage(mActivity, "教学计划",ApiPlan.getWeeklyPlan(cls.getString("id"), null));
							}
						}else if(result.getItemsCount()>1){
							StudentFileClassListActivity.showStudentFileClassListActivity(mActivity, UserInfo.getSchoolId(), false, true, false, false);
						}
					}
				}).execute();
				break;
			case 13:
				//成长档案
				new GetClassListTask(UserInfo.getSchoolId(), new TaskCallBack() {
					
					@Override
					public void onTaskFinished(DataResult result) {
						if(result.getItemsCount()==1){
							DataItem cls = result.getItem(0);
							if(cls!=null){
								LogStudentListActivity.showLogStudentListActivity(mActivity, cls.getString("id"));
							}
						}else if(result.getItemsCount()>1){
							StudentFileClassListActivity.showStudentFileClassListActivity(mActivity, UserInfo.getSchoolId(), true, false, false, false);
						}
					}
				}).execute();
				
				break;
			case 16:
				// One class opens the table screen for its id; several open the picker with its
				// fourth boolean set.
				new GetClassListTask(UserInfo.getSchoolId(), new TaskCallBack() {
					
					@Override
					public void onTaskFinished(DataResult result) {
						if(result.getItemsCount()==1){
							DataItem cls = result.getItem(0);
							if(cls!=null){
								TableMoneyActivity.show(mActivity, cls.getString("id")); 
							}
						}else if(result.getItemsCount()>1){
							StudentFileClassListActivity.showStudentFileClassListActivity(mActivity, UserInfo.getSchoolId(), false, false, false, true);
						}
					}
				}).execute();
				break;
			case 17:
				//离园签退
				ChildSignOutActivity.showActivity(mActivity);
				break;
			case 18:
				//班级圈
				new GetClassListTask(UserInfo.getSchoolId(), new TaskCallBack() {
					
					@Override
					public void onTaskFinished(DataResult result) {
						if(result.getItemsCount()==1){
							DataItem cls = result.getItem(0);
							if(cls!=null){
								ClassCircleHomeActivity.show(mActivity, cls.getString("id"));
							}
						}else if(result.getItemsCount()>1){
							StudentFileClassListActivity.showStudentFileClassListActivity(mActivity, UserInfo.getSchoolId(), true);
						}
					}
				}).execute();
				break; 
			// Unknown ids, including any cell without an "id", fall through with no action.
			default:
				break;
			}
		}
	
	}

	
}
