/*
 * Supplies the layouts that lists use for their loading, empty and error rows, plus the id of the
 * text view that those rows share.
 */
package com.zalvoria.libsv2.setting;

import com.zalvoria.libsv1.list.DataListCellCenter;
import com.zalvoria.libsv2.R;

/** The app's loading, empty and error rows of lists. */
public class ListViewDefaultCellProvider implements DataListCellCenter.DefaultCellProvider {

	@Override
	public int getLoadingCellLayoutID() {
		return R.layout.common_list_loading_cell;
	}

	@Override
	public int getEmptyCellLayoutID() {
		return R.layout.common_list_empty_cell;
	}

	@Override
	public int getErrorCellLayoutID() {
		return R.layout.common_list_error_cell;
	}

	@Override
	public int getTextViewID() {
		return R.id.common_list_cell_text;
	}
}
