package com.zalvoria.libsv2.form.cells;

import android.widget.TextView;

import com.zalvoria.libsv2.R;

/** Style 4: a line of text, or its hint; the screen handles the row's tap (a picker row has an arrow). */
public class FormTextCell extends FormBaseCell {

	private TextView mValue;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.form_text_cell;
	}

	@Override
	public void bindView() {
		super.bindView();
		mValue = (TextView) findViewById(R.id.form_cell_value);
	}

	@Override
	public void bindData() {
		super.bindData();
		// An empty value leaves the hint showing.
		mValue.setHint(mForm.hint(getContext()));
		mValue.setText(mForm.value());
	}
}
