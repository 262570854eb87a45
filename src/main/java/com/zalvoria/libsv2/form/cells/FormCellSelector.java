/*
 * Gives the list adapter the full set of cell classes through getCellClasses and picks one for
 * each position from the row's cellStyle, read through FormItemUtil.
 */
package com.zalvoria.libsv2.form.cells;

import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.form.FormItemUtil;

/** The cell of each form row, by the row's cellStyle (see FormItemUtil). */
public class FormCellSelector extends DataCellSelector {

	/**
	 * Seven classes, one for each style below; style 4 has no case of its own and comes through
	 * default.
	 */
	private static final Class<?>[] CELLS = {FormInputCell.class, FormSexCell.class, FormImageCell.class,
			FormTextCell.class, FormGridImageCell.class, FormMultiTextCell.class, FormMultiInputCell.class};

	@Override
	protected Class<?>[] getCellClasses() {
		return CELLS;
	}

	@Override
	public Class<?> getCellClass(DataAdapter adapter, int position) {
		switch (FormItemUtil.with(adapter.getDataItem(position)).cellStyle()) {
		case 1:
			return FormInputCell.class;
		case 2:
			return FormSexCell.class;
		case 3:
			return FormImageCell.class;
		case 6:
			return FormGridImageCell.class;
		case 7:
			return FormMultiTextCell.class;
		case 8:
			return FormMultiInputCell.class;
		// Style 4, and any style with no case here such as 5, falls back to the single-line text
		// cell.
		default:
			return FormTextCell.class;
		}
	}
}
