package com.zalvoria.libsv2.form.cells;

import com.zalvoria.libsv2.R;

/** Style 7: a text of several lines under the title; the screen handles the row's tap. */
public class FormMultiTextCell extends FormTextCell {

	/**
	 * Only the layout differs; binding is FormTextCell's.
	 */
	@Override
	public int getCellViewLayoutID() {
		return R.layout.form_multi_text_cell;
	}
}
