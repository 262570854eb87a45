/*
 * Shows one course member's profile as a student, parent or teacher page, chosen by the viewType
 * extra that the three static launchers put into the intent. setupViews first builds the layout in
 * initView, then attaches a DataLoader whose fetchData returns rows for one list and posts work
 * that fills the header list and reveals the page. The header rows come from a build*Result
 * method. For students and parents the returned rows fill the relationship list, and tapping one
 * opens this activity again for the linked parent or child. For teachers the built rows fill the
 * info list and the relationship section stays hidden; a static flag lets other pages ask for a
 * relationship reload on the next resume.
 */
package com.zalvoria.app_teacher.pages.organ.course.personnel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiProvider;
import com.zalvoria.app_teacher.pages.organ.course.cells.CoursePersonnelListParentCell;
import com.zalvoria.app_teacher.pages.organ.course.cells.CoursePersonnelListStudentCell;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.widget.LoadingTextView;

public class CoursePersonnelDetailActivity extends KwbBaseActivity {
	/**
	 * The viewType ints passed by the show* launchers below.
	 */
	public static final int DETAIL_PAGE_TYPE_STUDENT = 0;
	public static final int DETAIL_PAGE_TYPE_PARENTS = 1;
	/**
	 * Not the only value routed to the teacher page: setupViews and initView send every value
	 * other than 0 and 1 down their teacher branch.
	 */
	public static final int DETAIL_PAGE_TYPE_TEACHER = 2;
	
	private String mCourseId;
	private String mCourseName;
	/**
	 * Id of the person shown, passed to the ApiProvider call and, through getObjectId, to the
	 * student edit form; empty string when the extra is absent.
	 */
	private String mObjectId;
	private int mCurrentViewType = DETAIL_PAGE_TYPE_STUDENT; 

	private LinearLayout mPageContent;
	private LoadingTextView mLoadingTextView;
	private DataListView mPersonnelInfoList;
	private LinearLayout mPersonnelRelationshipLayout;
	private TextView mViewRelationshipTips;
	private DataListView mPersonnelRelationshipList;
	/**
	 * Detail record from the latest fetch, written inside fetchData and read by the posted
	 * runnable that builds the header rows.
	 */
	private DataItem mPersonnelInfo;
	
	/**
	 * Static, so it is shared by every instance: setPageRefresh raises it, and whichever instance
	 * resumes first clears it and reloads only its relationship list, never the teacher info list.
	 */
	private static boolean mIsRefresh = false;
	
	/**
	 * Each launcher packs the same four extras that onInitParams reads back, differing only in
	 * viewType.
	 */
	public static void showStudentDetail(Activity ctx, String courseId, String courseName, String studentId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("courseId", courseId );
		bundle.putString("courseName", courseName );
		bundle.putString("objectId", studentId );
		bundle.putInt("viewType", DETAIL_PAGE_TYPE_STUDENT);
		intent.putExtras(bundle);
		intent.setClass(ctx, CoursePersonnelDetailActivity.class);
		ctx.startActivity(intent);
	}

	public static void showTeacherDetail(Activity ctx, String courseId, String courseName, String teacherId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("courseId", courseId );
		bundle.putString("courseName", courseName );
		bundle.putString("objectId", teacherId );
		bundle.putInt("viewType", DETAIL_PAGE_TYPE_TEACHER);
		intent.putExtras(bundle);
		intent.setClass(ctx, CoursePersonnelDetailActivity.class);
		ctx.startActivity(intent);
	}

	public static void showParentsDetail(Activity ctx, String courseId, String courseName, String parentsId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("courseId", courseId );
		bundle.putString("courseName", courseName );
		bundle.putString("objectId", parentsId );
		bundle.putInt("viewType", DETAIL_PAGE_TYPE_PARENTS);
		intent.putExtras(bundle);
		intent.setClass(ctx, CoursePersonnelDetailActivity.class);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		// Missing extras fall back to empty ids and the student page type.
		mObjectId = bundle.getString("objectId", "");
		mCourseId = bundle.getString("courseId", "");
		mCourseName = bundle.getString("courseName", "");
		mCurrentViewType = bundle.getInt("viewType", DETAIL_PAGE_TYPE_STUDENT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before refreshing so one request causes one reload; the null check keeps this
		// from failing if the lists have not been assigned yet.
		if (mIsRefresh) {
			mIsRefresh = false;
			if (mPersonnelRelationshipList != null) {
				mPersonnelRelationshipList.refreshData();
			}
		}
	}

	public static void setPageRefresh() {
		mIsRefresh = true;
	}
	
	public String getCourseId() {
		return mCourseId;
	}
	public String getCourseName() {
		return mCourseName;
	}
	public String getObjectId() {
		return mObjectId;
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		// initView must run first because it assigns every list and layout field the loaders below
		// use.
		initView();

		if (mCurrentViewType == DETAIL_PAGE_TYPE_STUDENT) {
			mPersonnelRelationshipList.setDataCellClass(CoursePersonnelListParentCell.class);
			// For a student the relationship list carries the loader: the returned result's items
			// become parent rows in that list, while its detailinfo feeds the header list through
			// the posted runnable.
			mPersonnelRelationshipList.setDataLoader(new DataLoader() {
				@Override
				public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
					final DataResult result = ApiProvider.getChildrenInfo(mObjectId, null);
					mPersonnelInfo = result.detailinfo;
					// Header list, page reveal and loading text are updated through post so they
					// run on that view's message queue rather than inside fetchData; with no
					// linked rows the relationship section is hidden, e.g. a student with zero
					// parents shows only the profile rows.
					mPersonnelInfoList.post(new Runnable(){
						@Override
						public void run() {
							if (!result.hasError) {
								mPersonnelInfoList.setupData(buildStudentResult(mPersonnelInfo));
								mPageContent.setVisibility(View.VISIBLE);
								mLoadingTextView.hide();
								if (result.getItemsCount() <= 0) {
									mPersonnelRelationshipLayout.setVisibility(View.GONE);
								}
							} else {
								// On error the page stays hidden and the loading view shows the
								// message; tapping it calls refreshData on this list, as set up in
								// initView.
								mLoadingTextView.showErrorText(result.message);
							}
						}
					});
					return result;
				}
			}, true);
		} else if (DETAIL_PAGE_TYPE_PARENTS == mCurrentViewType) {
			// Parent pages list the parent's children with MyDataCell.
			mPersonnelRelationshipList.setDataCellClass(MyDataCell.class);
			mPersonnelRelationshipList.setDataLoader(new DataLoader() {
				@Override
				public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
					final DataResult result = ApiProvider.getRelativeInfo(mObjectId);
					mPersonnelInfo = result.detailinfo;
					mPersonnelInfoList.post(new Runnable(){
						@Override
						public void run() {
							if (!result.hasError) {
								mPersonnelInfoList.setupData(buildParentResult(mPersonnelInfo));
								mPageContent.setVisibility(View.VISIBLE);
								mLoadingTextView.hide();
								if (result.getItemsCount() <= 0) {
									mPersonnelRelationshipLayout.setVisibility(View.GONE);
								}
							} else {
								mLoadingTextView.showErrorText(result.message);
							}
						}
					});
					return result;
				}
			}, true);
		} else {
			// Teachers have no relationship list, so the loader sits on the info list itself and
			// returns the built profile rows as its data instead of the API items.
			mPersonnelRelationshipLayout.setVisibility(View.GONE);
			mPersonnelInfoList.setDataLoader(new DataLoader() {
				@Override
				public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
					final DataResult result = ApiProvider.getTeacherInfo(mObjectId);
					mPersonnelInfo = result.detailinfo;
					mPersonnelInfoList.post(new Runnable(){
						@Override
						public void run() {
							if (!result.hasError) {
								mPageContent.setVisibility(View.VISIBLE);
								mLoadingTextView.hide();
							} else {
								mLoadingTextView.showErrorText(result.message);
							}
						}
					});
					// These rows are shown through CoursePersonnelDetailCellSelector, the same way
					// setupData shows them for the other two page types.
					return CoursePersonnelDetailActivity.this.buildTeacherResult(mPersonnelInfo);
				}
			}, true);
		}
	}
	
	private void initView() {
		setContentView(R.layout.view_personnel_info_activity);
		TopTitleView topView = (TopTitleView)this.findViewById(R.id.top_title_view);

		mLoadingTextView = (LoadingTextView)this.findViewById(R.id.loading_textview);
		mPageContent = (LinearLayout)this.findViewById(R.id.page_content);
		
		// Content stays hidden until a fetch succeeds; the posted runnables make it visible.
		mPageContent.setVisibility(View.GONE);
		
		mViewRelationshipTips = (TextView)this.findViewById(R.id.view_personenl_relationship_tips);
		
		if (mCurrentViewType == DETAIL_PAGE_TYPE_STUDENT) {
			topView.setTitle("查看学生");
			mViewRelationshipTips.setText("学生家长");
			// Retry reloads the list that owns the loader for this page type, which re-runs the
			// API call and rebuilds the shown rows.
			mLoadingTextView.setOnErrorClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPersonnelRelationshipList.refreshData();
				}
			});
		} else if (DETAIL_PAGE_TYPE_PARENTS == mCurrentViewType) {
			topView.setTitle("查看家长");
			mViewRelationshipTips.setText("TA的宝宝");
			mLoadingTextView.setOnErrorClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPersonnelRelationshipList.refreshData();
				}
			});
		} else {
			topView.setTitle("查看老师");
			mLoadingTextView.setOnErrorClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPersonnelInfoList.refreshData();
				}
			});
		}
		
		
		
		topView.getGoBackButton().setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				backToParentActivity();
			}
		});
		mPersonnelInfoList = (DataListView)this.findViewById(R.id.view_personnel_info_list);
		// The selector picks a head cell or a title and value cell for each row by the flags the
		// build*Result methods set.
		mPersonnelInfoList.setDataCellSelector(new CoursePersonnelDetailCellSelector());
		mPersonnelInfoList.setScrollEnable(true);
		mPersonnelInfoList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		mPersonnelRelationshipLayout = (LinearLayout)this.findViewById(R.id.view_personenl_relationship_layout);;
		mPersonnelRelationshipList = (DataListView)this.findViewById(R.id.view_personnel_relationship_list);
		mPersonnelRelationshipList.setScrollEnable(true);
		mPersonnelRelationshipList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Rows come from the API result items and are read for an "id"; a student page opens the
		// tapped parent and a parent page opens the tapped child, reusing the current course id
		// and name, while teacher pages take no branch since their relationship section is hidden.
		mPersonnelRelationshipList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataItem item = mPersonnelRelationshipList.getDataItem(position);
				if (mCurrentViewType == DETAIL_PAGE_TYPE_STUDENT) {
					CoursePersonnelDetailActivity.showParentsDetail(CoursePersonnelDetailActivity.this, mCourseId, mCourseName, item.getString("id"));
				} else if (mCurrentViewType == DETAIL_PAGE_TYPE_PARENTS) {
					CoursePersonnelDetailActivity.showStudentDetail(CoursePersonnelDetailActivity.this, mCourseId, mCourseName, item.getString("id"));
				}
			}
		});
	}


	public int getCurrentViewDetailType(){
		return mCurrentViewType;
	}
	
	/**
	 * Builds the header list for a student: a head row flagged isStudentHead, a course row, then
	 * community, address and remark rows only when those strings are non-empty.
	 */
	private DataResult buildStudentResult(DataItem detail) {
		DataResult result = new DataResult();

		DataItem item = new DataItem();
		item.setBool("isStudentHead", true);
		item.setString("headImgUrl", detail.getString("headImgUrl"));
		item.setInt("sex", detail.getInt("sex"));
		item.setString("realName", detail.getString("realName"));
		item.setString("ageStr", detail.getString("ageStr"));
		result.addItem(item);

		DataItem item1 = new DataItem();
		item1.setString("title", "所学课程");
		DataItemArray courses = detail.getDataItemArray("courses");
		// Course titles are joined with commas and no spaces, e.g. titles A, B, C give "A,B,C"; an
		// empty array leaves the value empty but the row is still added.
		String coursesStr = "";
		for ( int i = 0 ; i < courses.size(); i++ ) {
			DataItem course = courses.getItem(i);
			if ( i == 0 ) {
				coursesStr = course.getString("title");
			} else {
				coursesStr = coursesStr + "," + course.getString("title");
			}
		}
		item1.setString("value", coursesStr);
		result.addItem(item1);

		if (!TextUtils.isEmpty(detail.getString("community"))) {
			DataItem item2 = new DataItem();
			item2.setString("title", "所在小区");
			item2.setString("value", detail.getString("community"));
			result.addItem(item2);
		}

		if (!TextUtils.isEmpty(detail.getString("address"))) {
			DataItem item2 = new DataItem();
			item2.setString("title", "家庭住址");
			item2.setString("value", detail.getString("address"));
			result.addItem(item2);
		}

		if (!TextUtils.isEmpty(detail.getString("remark"))) {
			DataItem item2 = new DataItem();
			item2.setString("title", "备注");
			item2.setString("value", detail.getString("remark"));
			result.addItem(item2);
		}
		return result;
	}

	
	/**
	 * Parent header rows: a head row flagged isParentOrTeacherHead carrying the "type" flag and
	 * the phone, a phone row added even when the phone is empty, and a remark row only when
	 * non-empty.
	 */
	private DataResult buildParentResult(DataItem detail) {
		DataResult result = new DataResult();

		DataItem item = new DataItem();
		item.setBool("isParentOrTeacherHead", true);
		item.setString("headImgUrl", detail.getString("headImgUrl"));
		item.setString("realName", detail.getString("realName"));
		item.setBool("type", detail.getBool("type"));
		item.setString("phone", detail.getString("phone"));
		result.addItem(item);
		
		DataItem item1 = new DataItem();
		item1.setString("title", "手机");
		item1.setString("value", detail.getString("phone"));
		result.addItem(item1);

		if (!TextUtils.isEmpty(detail.getString("remark"))) {
			DataItem item2 = new DataItem();
			item2.setString("title", "备注");
			item2.setString("value", detail.getString("remark"));
			result.addItem(item2);
		}
		return result;
	}

	/**
	 * Builds the same rows as buildParentResult from the teacher detail; the result becomes the
	 * info list's data on teacher pages.
	 */
	private DataResult buildTeacherResult(DataItem detail) {
		DataResult result = new DataResult();

		DataItem item = new DataItem();
		item.setBool("isParentOrTeacherHead", true);
		item.setString("headImgUrl", detail.getString("headImgUrl"));
		item.setString("realName", detail.getString("realName"));
		item.setBool("type", detail.getBool("type"));
		item.setString("phone", detail.getString("phone"));
		result.addItem(item);
		
		DataItem item1 = new DataItem();
		item1.setString("title", "手机");
		item1.setString("value", detail.getString("phone"));
		result.addItem(item1);

		if (!TextUtils.isEmpty(detail.getString("remark"))) {
			DataItem item2 = new DataItem();
			item2.setString("title", "备注");
			item2.setString("value", detail.getString("remark"));
			result.addItem(item2);
		}
		return result;
	}
	
	/**
	 * Reuses the student list cell for a parent's children, hiding the notice and button after the
	 * superclass has bound its data.
	 */
	private static class MyDataCell extends CoursePersonnelListStudentCell{
		@Override
		public void bindData(){
			super.bindData();
			
			mNotice.setVisibility(View.GONE);
			mButton.setVisibility(View.GONE);
		}
	}
}
