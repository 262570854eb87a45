/*
 * Two radio buttons for one form row: a tap writes the tapped button's own text into the form, and
 * bindData ticks the buttons from the form's value.
 */
package com.zalvoria.libsv2.form.cells;

import android.view.View;
import android.widget.RadioButton;

import com.zalvoria.libsv2.R;

/** Style 2: 男 or 女; the form's value is the word picked ("1" and "2" from a record read as 男 and 女). */
public class FormSexCell extends FormBaseCell {

	private RadioButton mMale;
	private RadioButton mFemale;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.form_sex_cell;
	}

	@Override
	public void bindView() {
		super.bindView();
		mMale = (RadioButton) findViewById(R.id.form_cell_male);
		mFemale = (RadioButton) findViewById(R.id.form_cell_female);
		mMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mForm.edit(mMale.getText().toString());
			}
		});
		mFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mForm.edit(mFemale.getText().toString());
			}
		});
	}

	@Override
	public void bindData() {
		super.bindData();
		String value = mForm.value();
		// Either the button's word or the record code ticks a button, e.g. "2" ticks only the
		// female one; any other value, empty included, ticks neither. Only click listeners are
		// set, so these setChecked calls report nothing.
		mMale.setChecked(value.equals(mMale.getText().toString()) || value.equals("1"));
		mFemale.setChecked(value.equals(mFemale.getText().toString()) || value.equals("2"));
	}
}
