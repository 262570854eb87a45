/*
 * Shows one search tag as a button in a grid. Tapping the button opens
 * CoursewareResultListActivity with 2 and the tag's id and value. When the tag has no value, the
 * button is hidden with GONE.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware.cell;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareResultListActivity;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class CourseSearchGridCell extends DataCell {

	private TextView mBtn;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.courseware_search_grid_cell;
	}

	@Override
	public void bindView() {
		mBtn = (TextView) findViewById(R.id.btn_search_gridview_cell);
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check reads mDetail when the tap happens. The tap does nothing if there is
				// no item or if its id or value is empty.
				if(mDetail != null && !TextUtils.isEmpty(mDetail.getString("id")) && !TextUtils.isEmpty(mDetail.getString("value")) )
				CoursewareResultListActivity.showActivity((Activity)mAdapter.getContext(), 2, mDetail.getString("id"), mDetail.getString("value"));
			}
		});
	}

	@Override
	public void bindData() {
		if(!TextUtils.isEmpty(mDetail.getString("value"))){
			mBtn.setText(mDetail.getString("value").trim());
			mBtn.setVisibility(View.VISIBLE);
		}else{
			mBtn.setVisibility(View.GONE);
		}
	}
}
