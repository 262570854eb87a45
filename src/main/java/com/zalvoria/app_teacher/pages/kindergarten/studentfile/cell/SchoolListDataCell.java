/*
 * Grid cell that inflates the school list item layout, finds its title view once in bindView, and
 * sets it to the item's "name" field in bindData.
 */
package com.zalvoria.app_teacher.pages.kindergarten.studentfile.cell;

import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class SchoolListDataCell extends DataCell {
	private TextView mTitle = null;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.student_file_school_list_item;
	}

	@Override
	public void bindView() {
		mTitle = (TextView) findViewById(R.id.item_title);
	}

	@Override
	public void bindData() {
		mTitle.setText(mDetail.getString("name"));
	}
}
