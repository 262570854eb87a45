package com.zalvoria.libsv2.form.cells;

import android.text.InputType;

import com.zalvoria.libsv2.R;

/** Style 8: an input of several lines under the title. */
public class FormMultiInputCell extends FormInputCell {

	@Override
	public int getCellViewLayoutID() {
		return R.layout.form_multi_input_cell;
	}

	/**
	 * Always multi-line text; the row's inputNumber flag is not consulted here.
	 */
	@Override
	protected int inputType() {
		return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
	}
}
