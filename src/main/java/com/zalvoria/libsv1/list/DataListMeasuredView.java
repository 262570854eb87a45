package com.zalvoria.libsv1.list;

import android.content.Context;
import android.util.AttributeSet;

/** A DataListView as tall as all its rows, for use inside a scroll view. */
public class DataListMeasuredView extends DataListView {

	public DataListMeasuredView(Context context) {
		super(context);
	}

	public DataListMeasuredView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DataListMeasuredView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		// DataListView's constructor calls init after its own field initializers have run, so
		// mScrollEnable's default does not overwrite this false.
		setScrollEnable(false);
	}
}
