/*
 * Shows a paged courseware list for a search type and id passed in as extras, opening details for
 * tapped rows. A static flag raised elsewhere makes the next onResume reload this list and raise
 * the home screen's flag too. setRefreash switches the id and reloads in place without starting a
 * new screen.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.api.ApiCourseware;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.cell.CourseDetailListCell;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.classcircle.util.ClassCircleDb;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class CoursewareResultListActivity extends KwbBaseActivity {

	private TopTitleView mTopView;
	private DataListView mCourseListView;
	private int mSearchType;
	private String mId = "";
	/**
	 * Static so setDataNeedRefresh works without an instance; consumed once in onResume.
	 */
	private static boolean mDataNeedRefresh = false;
	private String mSubTitle;

	/**
	 * Extras use the keys "type", "id" and "title", read back in onInitParams.
	 */
	public static void showActivity(Activity activity, int type, String id, String title) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("id", id);
		bundle.putString("title", title);
		intent.putExtras(bundle);
		intent.setClass(activity, CoursewareResultListActivity.class);
		activity.startActivity(intent);
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (mDataNeedRefresh) {
            // Cleared before the reload so one raised flag causes exactly one refresh.
            mDataNeedRefresh = false;
            mCourseListView.refreshData();
            // Passes the refresh on so the home list reloads when the user returns to it.
            CoursewareHomeActivity.setDataNeedRefresh();
        }
    }

	@Override
	protected void onInitParams(@NonNull Bundle extras) {
		// Bundle.getInt returns 0 when "type" is missing.
		mSearchType = extras.getInt("type");
		mId = extras.getString("id");
		mSubTitle = extras.getString("title");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.course_list_activity);

		mTopView = (TopTitleView) findViewById(R.id.top_title_view);
		mTopView.setTitle(getString(R.string.activity_courseware_list_title));
		// The subtitle is set only when a non-empty title was passed.
		if(mSubTitle != null && !TextUtils.isEmpty(mSubTitle)){
			mTopView.setSubTitle(mSubTitle);
		}
		mTopView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mCourseListView = (DataListView) findViewById(R.id.course_datalist);
		mCourseListView.setDataCellClass(CourseDetailListCell.class);
		mCourseListView.setSelector(new ColorDrawable(0));
		// Unlike the home list, rows are cleared when a refresh starts.
		mCourseListView.setKeepDataWhenOnRefresh(false);
		mCourseListView.setDivider(null);

		mCourseListView.setDataLoader(new DataLoader() {

			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				// Always asks for no range id; only mSearchType and mId narrow the list.
				return ApiCourseware.getCoursewareList(mSearchType, mId,null, pageSize, pageAt);
			}

		}, true);
		mCourseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataItem item = mCourseListView.getDataItem(position);
				// Details open only for a row with a non-empty id and while
				// ClassCircleDb.notOpenCoursewareDeatilActivity() is false.
				if (item != null && !TextUtils.isEmpty(item.getString("id")) && !ClassCircleDb.notOpenCoursewareDeatilActivity()) {
					CoursewareDetailsActivity.showCoursewareDetailsActivity(CoursewareResultListActivity.this, item.getString("id"));
				}
			}
		});
	}

	//重新更改数据
	public void setRefreash(String id,String mSubTitle) {
		// Changes the id and reloads in place without starting a new screen.
		mId = id;
        // The loader reads mId at fetch time, so the new id applies to this reload and every later
        // page.
        mCourseListView.refreshData();
		if(!TextUtils.isEmpty(mSubTitle)){
			mTopView.setSubTitle(mSubTitle);
		}
	}

	public static void setDataNeedRefresh() {
		mDataNeedRefresh = true;
	}
}
