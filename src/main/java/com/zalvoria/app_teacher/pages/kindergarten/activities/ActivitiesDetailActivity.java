/*
 * Extends the news detail screen for activities. It reuses the inherited launcher and fetch, and
 * overrides the title. After the base fills in the shared fields, it shows one more line built
 * from the activity's start date, enrollment end date and head count.
 */
package com.zalvoria.app_teacher.pages.kindergarten.activities;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.data.model.DataItem;

/** An activity's details: those of news, with its dates and head count. */
public class ActivitiesDetailActivity extends NewsDetailActivity {

	public static void showActivitesDetailActivity(Activity activity, String id, boolean isFromPush) {
		show(activity, ActivitiesDetailActivity.class, id, isFromPush);
	}

	@Override
	protected String getTitleText() {
		return "活动详情";
	}

	@Override
	protected void showDetail(DataItem detail) {
		super.showDetail(detail);
		TextView extra = (TextView) findViewById(R.id.detail_extra);
		extra.setVisibility(View.VISIBLE);
		extra.setText(getString(R.string.campus_activity_detail_extra, detail.getString("startDateStr"),
				detail.getString("enrollEndDateStr"), detail.getString("headCount")));
	}
}
