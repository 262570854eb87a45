/*
 * Binds the parts every form row shares; subclasses call super.bindView and super.bindData first,
 * because mForm, the reader over the row's DataItem, is set here and they read it afterwards. The
 * top gap and title views must exist in each layout, as they are used without a null check;
 * description and arrow are optional and skipped when absent.
 */
package com.zalvoria.libsv2.form.cells;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.form.FormItemUtil;

/** What every form row has: the 10dp gap above it, its title, a description and an arrow where the layout has them. */
public abstract class FormBaseCell extends DataCell {

	protected FormItemUtil mForm;
	protected TextView mTitle;
	private View mTop;
	private TextView mDesc;
	private View mArrow;

	@Override
	public void bindView() {
		mTop = findViewById(R.id.form_cell_top);
		mTitle = (TextView) findViewById(R.id.form_cell_title);
		mDesc = (TextView) findViewById(R.id.form_cell_desc);
		mArrow = findViewById(R.id.form_cell_arrow);
	}

	@Override
	public void bindData() {
		mForm = FormItemUtil.with(mDetail);
		mTop.setVisibility(mForm.top10Dp() ? View.VISIBLE : View.GONE);
		mTitle.setText(mForm.title(getContext()));
		if (mDesc != null) {
			mDesc.setText(mForm.desc());
			// Hidden when empty, so a row without a description takes no height for it.
			mDesc.setVisibility(TextUtils.isEmpty(mForm.desc()) ? View.GONE : View.VISIBLE);
		}
		if (mArrow != null) {
			// INVISIBLE rather than GONE keeps the arrow's space, so the row's other views stay in
			// place whether or not it has one.
			mArrow.setVisibility(mForm.hasArrow() ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
