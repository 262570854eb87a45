package com.zalvoria.app_teacher.pages.kindergarten.activities.cell;

import com.zalvoria.app_teacher.R;

/** An activity row: as a news row, the date being the activity's start and end. */
public class ActivitiesListViewCell extends NewsListViewCell {

	@Override
	public void bindData() {
		super.bindData();
		// This replaces the creation date that super.bindData has just set. mDate is protected for
		// this reason.
		mDate.setText(getContext().getString(
				R.string.campus_activity_list_dates, mDetail.getString("startDateStr"), mDetail.getString("enrollEndDateStr")));
	}
}
