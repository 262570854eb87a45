/*
 * setupViews starts two independent loads. A SilentTask fetches the total shown at the top, and
 * the DataListView calls its DataLoader for each page of point changes, which PointCell shows.
 */
package com.zalvoria.libsv2.page.integral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.zalvoria.app_teacher.api.ApiPoint;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/** My points: the total of the user's organisation and, page by page, what gained or cost them. */
public class IntegralHomeActivity extends KwbBaseActivity {

	/**
	 * Needs no extras, so onInitParams has nothing to read.
	 */
	public static void showIntegralHomeActivity(Activity activity) {
		activity.startActivity(new Intent(activity, IntegralHomeActivity.class));
	}

	@Override
	protected void onInitParams(@NonNull Bundle intentExtras) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.libsv2_integral_home_activity);
		mTopTitleView.setTitle("我的积分");
		final TextView total = (TextView) findViewById(R.id.integral_total);
		new SilentTask() {
			@Override
			protected DataResult doInBackground(String... params) {
				return ApiPoint.getTotalPoint();
			}

			@Override
			protected void onTaskFinished(DataResult result) {
				// On failure the server's message takes the place of the total.
				total.setText(result.hasError ? result.message : result.detailinfo.getString("totalPoint"));
			}
		}.execute();
		DataListView listView = (DataListView) findViewById(R.id.list_view);
		listView.setDataCellClass(PointCell.class);
		listView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				// The page size comes first here, then the page number.
				return ApiPoint.getPointDetail(pageSize, pageAt);
			}
		}, true);
	}

	/** A change of points: what for, when, and how many (signed). */
	public static class PointCell extends DataCell {
		private TextView mTitle;
		private TextView mTime;
		private TextView mPoint;

		@Override
		public int getCellViewLayoutID() {
			// Borrows the message list's row layout, with its views holding other fields, as
			// bindView shows.
			return R.layout.libsv2_message_home_item;
		}

		@Override
		public void bindView() {
			mTitle = (TextView) findViewById(R.id.item_title);
			// In this layout item_content shows the date and item_time shows the signed points.
			mTime = (TextView) findViewById(R.id.item_content);
			mPoint = (TextView) findViewById(R.id.item_time);
		}

		@Override
		public void bindData() {
			mTitle.setText(mDetail.getString("title"));
			mTime.setText(mDetail.getString("createDate"));
			mPoint.setText(mDetail.getString("pointStr"));
		}
	}
}
