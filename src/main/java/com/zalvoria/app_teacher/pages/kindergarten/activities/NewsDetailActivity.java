/*
 * Shows one news item fetched by id. A static launcher puts the id and push flag into the intent,
 * and onInitParams reads the id back. setupViews then loads the layout, sets the title from
 * getTitleText and starts a background task that fetches the item. On success, showDetail fills
 * the text views and a non-scrolling picture grid; on failure, the server message is shown as a
 * tip. Subclasses reuse the whole flow by overriding getTitleText and showDetail.
 */
package com.zalvoria.app_teacher.pages.kindergarten.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.api.ApiDynamics;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.log.cell.BabyGrowLogGridViewCell;

/** A news item's details from the server: title, date, publisher, text and pictures. */
public class NewsDetailActivity extends KwbBaseActivity {

	/** isFromPush: opened from a notification rather than from a list; kept in the extras. */
	public static void showNewsDetailActivity(Activity activity, String id, boolean isFromPush) {
		show(activity, NewsDetailActivity.class, id, isFromPush);
	}

	/**
	 * Both public launchers go through here so every detail screen gets the same two extras; the
	 * page class decides which screen starts.
	 */
	static void show(Activity activity, Class<?> page, String id, boolean isFromPush) {
		Intent intent = new Intent(activity, page);
		intent.putExtra("id", id);
		intent.putExtra("isFromPush", isFromPush);
		activity.startActivity(intent);
	}

	private String mId;

	@Override
	protected void onInitParams(@NonNull Bundle params) {
		mId = params.getString("id");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.campus_dynamics_detail_activity);
		mTopTitleView.setTitle(getTitleText());
		new ProgressTipsTask() {
			@Override
			protected DataResult doInBackground(String... params) {
				// This runs in the background and only fetches; the views are touched later in
				// onTaskFinished.
				return ApiDynamics.getActivityInfo(mId);
			}

			@Override
			protected void onTaskFinished(DataResult result) {
				if (result.hasError) {
					Tips.showTips(result.message);
				} else {
					showDetail(result.detailinfo);
				}
			}
		}.execute();
	}

	protected String getTitleText() {
		return "新闻详情";
	}

	/**
	 * Subclasses call this first and then set their own fields on the same layout. The pictures
	 * come from the item's pic array, wrapped in a fresh DataResult because the grid takes a
	 * DataResult.
	 */
	protected void showDetail(DataItem detail) {
		((TextView) findViewById(R.id.detail_title)).setText(detail.getString("title"));
		((TextView) findViewById(R.id.detail_date)).setText(detail.getString("createDateStr"));
		((TextView) findViewById(R.id.detail_publisher)).setText(detail.getString("publisherName"));
		((TextView) findViewById(R.id.detail_content)).setText(detail.getString("messageContent"));
		DataGridView pictures = (DataGridView) findViewById(R.id.detail_gridview);
		pictures.setDataCellClass(BabyGrowLogGridViewCell.class);
		pictures.setScrollEnable(false);
		DataResult pics = new DataResult();
		// getDataItemArray gives null when the item has no pic array, so append can receive null
		// here.
		pics.append(detail.getDataItemArray("pic"));
		pictures.setupData(pics);
	}
}
