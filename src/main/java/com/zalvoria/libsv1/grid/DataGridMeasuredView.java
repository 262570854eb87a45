package com.zalvoria.libsv1.grid;

import android.content.Context;
import android.util.AttributeSet;

/** A DataGridView that takes the height of all its cells, for grids inside list rows. */
public class DataGridMeasuredView extends DataGridView {

	public DataGridMeasuredView(Context context) {
		super(context);
		// DataGridView's init is private, so the flag is set here after the super constructor.
		setScrollEnable(false);
	}

	public DataGridMeasuredView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScrollEnable(false);
	}
}
