/*
 * Fetches dictionary 22 through ApiDict on a background task and shows its entries as a grid of
 * CourseSearchGridCell. While loading or after an error the loading view is shown and the grid's
 * layout is hidden; tapping the error text starts a fresh task.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.cell.CourseSearchGridCell;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiDict;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.widget.LoadingTextView;

/**
 * 课件全局搜索界面
 */
public class CoursewareSearchActivity extends KwbBaseActivity{

	/**
	 * Wraps the grid and is shown only after a successful load.
	 */
	private LinearLayout mLinearLayout = null;
	private LoadingTextView mLoadingView;
	private DataGridView mDataGridView;
	
	public static void showCoursewareSearchActivity(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, CoursewareSearchActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle extras) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.courseware_search_activity);
		
		TopTitleView mTopView = (TopTitleView) findViewById(R.id.top_title_view);
		mTopView.setTitle(getString(R.string.activity_courseware_search_title));
		mTopView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mLoadingView = (LoadingTextView) findViewById(R.id.loading_textview);
		// A new task object is made for each retry.
		mLoadingView.setOnErrorClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				new GetCourseWareMarksTask().execute();
			}
		});
		mLinearLayout = (LinearLayout) findViewById(R.id.mark_layout);
		mDataGridView = (DataGridView) findViewById(R.id.search_gridview);
		
		new GetCourseWareMarksTask().execute();
	}
	
	private void initGridView(DataResult dataResult){
		// The cell class is set before the data so each grid item is built with
		// CourseSearchGridCell.
		mDataGridView.setDataCellClass(CourseSearchGridCell.class);
		mDataGridView.setupData(dataResult);
	}
	
	private class GetCourseWareMarksTask extends SilentTask {
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiDict.getDict(22);
		}
		
		@Override
		protected void onTaskFinished(DataResult result) {
			// On success the loading view is hidden and the grid is filled.
			if(!result.hasError){
				mLoadingView.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.VISIBLE);
				initGridView(result);
			}else{
				// On error the message is shown in the loading view, which then takes clicks for a
				// retry.
				mLoadingView.showErrorText(result.message);
				mLoadingView.setVisibility(View.VISIBLE);
				mLinearLayout.setVisibility(View.GONE);
			}
		}
	}
}
